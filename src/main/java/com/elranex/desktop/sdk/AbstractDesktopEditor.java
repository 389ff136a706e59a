package com.elranex.desktop.sdk;

import com.elranex.common.i18n.IString;
import com.elranex.sdk.component.ComponentHandler;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.gui.ProgressRange;
import com.elranex.sdk.metamodel.MetaModel;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.SystemExtension;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.validation.ValidationResult;

import javax.swing.JPanel;

/**
 * Base editor whose lifecycle hooks do nothing by default, so subclasses override only the steps
 * they need. It holds the component, its handler and its meta model, all set by initEditor.
 */
public abstract class AbstractDesktopEditor extends JPanel implements DesktopEditor, SystemExtension {

   // Internationalization
   private final static transient Class CLASS =
         com.elranex.desktop.sdk.AbstractDesktopEditor.class;

   protected DtComponent component;
   /**
    * The handler for the component instance see {@link ComponentHandler}
    * Subclasses can override this reference to call methods on their customized handlers
    */
   protected ComponentHandler handler;

   protected MetaModel metaModel;

   public void cancel() throws SDKException {
   }

   public CloseRequestDescriptor closeRequest() throws SDKException {
      // Allows the close with no message and no further flag set. A subclass that must block
      // closing on unsaved or invalid state has to override this.
      return new CloseRequestDescriptor(true, null, false);
   }

   public CloseRequestDescriptor cancelRequest() throws SDKException {
      return new CloseRequestDescriptor(true, null, false);
   }

   public void close() throws SDKException {
   }

   public void navigateTo(ValidationResult validationResult) throws SDKException {
   }


   /**
    * Accepts initialization for a comp editor.
    *
    * @param progressRange Progress range for the initialization (currently unused)
    */
   public void initEditor(DtComponent comp, ProgressRange progressRange) throws SDKException {

      // The component is stored before the lookups, so it stays set even if getting the handler or
      // meta model fails below.
      this.component = comp;

      try {
         // A DtModelException from either lookup is rethrown as an SDKException. If the handler
         // lookup fails, metaModel keeps its previous value.
         handler = component.getHandler();
         metaModel = component.getMetaModel();
      }
      catch (DtModelException e) {
         throw new SDKException(e, new IString(CLASS, 36848, "Failed to get handler on component object."));
      }

   }

   public void destroy(ProgressRange progressRange) throws SDKException {
      // Destroy resources if necessary.
   }

   public void apply(boolean checkUnique) throws SDKException {
      // The checkUnique flag is ignored here. Both apply variants end in the same no-op unless a
      // subclass overrides one of them.
      apply();
   }

   /**
    * Set changes to the underlying component into the handler but do not actually save the changes
    */
   public void apply() throws SDKException {
   }


   public com.elranex.sdk.metamodel.MetaModel getMetaModel()
      throws com.elranex.sdk.metamodel.exceptions.MetaModelException {
      return metaModel;
   }

   public void setMetaModel(com.elranex.sdk.metamodel.MetaModel metaModel)
      throws com.elranex.sdk.metamodel.exceptions.MetaModelException {
      this.metaModel = metaModel;
   }
}
