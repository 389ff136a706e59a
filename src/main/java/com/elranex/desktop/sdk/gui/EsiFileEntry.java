/*
 * Provides a panel with a path text field and a browse button for picking one file, and turns that
 * file into a file-typed scalar variable. The constructor checks the mode, role and MIME type once
 * and then fixes them; mode 2 switches the chooser to a save dialog and changes how
 * createFileVariable fills the value object. Every insert or removal in the text field rebuilds
 * currentFile from the typed path and recolors the field, so the field text decides the selected
 * file, and browsing works by writing into that field.
 */
package com.elranex.desktop.sdk.gui;

import com.elranex.common.i18n.IString;
import com.elranex.common.io.IOUtil;
import com.elranex.common.utils.JavaVariableUtil;
import com.elranex.sdk.exception.SDKException;
import com.elranex.sdk.model.DtComponent;
import com.elranex.sdk.model.DtModelManager;
import com.elranex.sdk.model.DtScalarVariable;
import com.elranex.sdk.model.exceptions.DtModelException;
import com.elranex.sdk.preferences.PreferencesMgr;
import com.elranex.sdk.resmgr.ResMgr;
import com.elranex.sdk.vars.FileUtil;
import com.elranex.sdk.vars.FileValueType;
import com.elranex.sdk.vars.VariableException;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

public class EsiFileEntry extends JPanel {

   private static final transient Class<EsiFileEntry> CLASS          = EsiFileEntry.class;
   
   /**
    * The field turns yellow when its text names no existing regular file and white when it does.
    * The disabled color is read from the look and feel once, when the class loads.
    */
   private static final Color FILE_NOT_FOUND = Color.yellow;
   private static final Color FILE_FOUND     = Color.white;
   private static final Color FILE_DISABLED  = (Color)UIManager.get("TextField.disabledBackground");
      
   /**
    * Fixed after the constructor's checks: mode is one of 1 to 4, role is one of 1 to 4, and
    * fileType is one of the two accepted MIME strings.
    */
   private final int          mode;
   private final int          role;
   private final String       fileType;
   
   /**
    * Read only by createFileVariable, so a change affects only variables made afterwards.
    */
   private boolean            useJavaSafeName = false;
   
   /**
    * One chooser serves every browse, so filters given through setFileFilter or addFileFilter stay
    * in place between dialogs.
    */
   private JFileChooser       fileChooser     = new JFileChooser();
   private JTextField         txtPathField    = new JTextField();
   private JButton            btnBrowse       = new JButton();
   
   /**
    * Rebuilt from the field text on each insert or removal, so it follows what the field shows.
    */
   private File               currentFile     = null;
   
   //
   // Change listener that is notified anytime the path string in the textbox
   // changes.
   // 
   private DocumentListener docListener = new DocumentListener() {
      // Attribute changes leave the text as it is, so only inserts and removals need a recheck.
      public void changedUpdate(DocumentEvent event) {};
      public void insertUpdate(DocumentEvent event) { handleEntryUpdate();};
      // setText on a non-empty field fires a removal and then an insertion, so the check runs
      // twice and the second pass sees the final text.
      public void removeUpdate(DocumentEvent event) { handleEntryUpdate();};
   };
   
   //
   // Listener that is notified when the user hits the browse button.
   //
   private ActionListener btnBrowseListener = new ActionListener() {
      public void actionPerformed(ActionEvent event) { handleBrowse(); };
   };
   
   /**
    * Create a file entry component.  Shows only the path to the file and a 
    * file browse button.  The <code>mode</code>, <code>role</code>, and 
    * <code>fileType</code> all have a direct relationship to the output of the
    * <code>EsiFileEntry.createFileVariable( DtComponent component )</code> 
    * method.
    *  
    * @param mode      Refers to <code>DtVariable.MODETYPE_*</code>
    * 
    * @param role      Refers to <code>DtVariable.ROLETYPE_*</code>
    * 
    * @param fileType  Either <code>"application/octet-stream"</code> or
    *    <code>"text/plain"</code>.
    */
   public EsiFileEntry(int mode
                      ,int role
                      ,String fileType)
                                        throws SDKException
   {
      super();
            
      // Values outside 1 to 4 throw before any field is assigned or any component is added; for
      // example, mode 5 fails with a message showing 5.
      if (mode != 3 && 
          mode != 1 &&
          mode != 4 &&
          mode != 2    ) 
      {
         throw new SDKException( new IString( CLASS, 73404, "The mode {0} is an invalid value", Integer.toString(mode) ) );
      }
      
      if (role != 4 && 
          role != 1 &&
          role != 2 &&
          role != 3    ) 
      {
         throw new SDKException( new IString( CLASS, 83892, "The role {0} is an invalid value", Integer.toString(role) ) );
      }
      
      // The match is exact and case-sensitive, so null, or a string such as text/html, is
      // rejected.
      if (fileType == null || 
          !(fileType.equals("application/octet-stream") ||
            fileType.equals("text/plain"))) 
      {
         throw new SDKException( new IString( CLASS, 34008, "The FileValueType {0} is an invalid value", fileType ) );
      }
      
      
      this.mode = mode;
      this.role = role;
      this.fileType = fileType;

      // init reads mode to pick the dialog type, so it has to run after the fields are assigned.
      init();
   }
   
   /**
    * Generate the file <code>DtScalarVariable</code> for the currently selected
    * file.
    *  
    * @param component The component to associate the variable to.
    * @return 
    *    Returns the generated <code>DtScalarVariable</code> for the selected
    *    file.  If the system is currently unable to generate a file variable
    *    for the currently selected file a <code>null</code> variable is 
    *    returned.
    */
   public DtScalarVariable createFileVariable( DtComponent component ) 
                                                                     throws VariableException, DtModelException 
   {
      // isFile is false for a path that doesn't exist or that names a directory, so an empty or
      // yellow field yields null rather than a variable.
      if ( (currentFile == null) ||
           (!currentFile.isFile()) )
      {
        return null;
      }
      
      String   name        = currentFile.getName();
      // A relative path typed into the field resolves here against the process working directory.
      String   srcPath     = currentFile.getAbsolutePath();
      
      // If the user has not declared a new preference the default will be to
      // add the file to the models save group.
      boolean  saveToDB    = PreferencesMgr.getBoolean( "FIPER_DEFAULT",
                                                        "NEW_FILE_SAVE_TO_DB", 
                                                        true );
      // Dots and both separator characters become underscores, so a file named data.v1.txt gives
      // data_v1_txt.
      String   varName     = name.replace('.', '_').
                                  replace(File.pathSeparatorChar, '_').
                                  replace(File.separatorChar, '_');
      
      if ( useJavaSafeName ) {
         // Applied after the underscore replacement, and only when setUseJavaSafeName(true) was
         // called.
         varName = JavaVariableUtil.asJavaName(varName);
      }
      
      DtScalarVariable fileVar = DtModelManager.createScalarVariableByTag (  varName // name
                                                                           , "com.elranex.datatype.File"
                                                                           , role
                                                                           , mode
                                                                           , null
                                                                           , null);

      fileVar.setDisplayName(varName);
      // Comes from the preference read above, which defaults to true when it is unset.
      fileVar.setSaveToDB(saveToDB);
      
      // The cast relies on a variable created with the File tag carrying a FileValueType value
      // object.
      FileValueType vo = (FileValueType)fileVar.getValueObj();
      
      // In mode 2 only the file's name is stored. srcPath and component are not used on this path,
      // so component may be null here.
      if (mode == 2){
         vo.setHandlerType( "com.elranex.plugin.DataHandlerFile" );
         vo.setToOption(11);
         vo.setLocalFileName( name );
      }
      else {   
         // Read on each call, so a change to the preference affects the next variable without
         // recreating the panel.
         boolean isUseRefPath = PreferencesMgr.getBoolean("Fiper_Local",
                                                          "useModelDir",
                                                          false);
         
         if ( isUseRefPath ) {
            String varFilePath = null;
            // This is the only branch that dereferences component, so a null component fails here
            // with a NullPointerException.
            varFilePath = FileUtil.setPathToModelDir(srcPath,
                                                     true, 
                                                     true,
                                                     component.getModelManager().getModelDirectory());
            vo.setHandlerType("com.elranex.plugin.DataHandlerFile");
            vo.getHandler().setResourceName(varFilePath);
            vo.getHandler().setOriginalFileName(varFilePath);
            // The same converted path goes to the handler's resource name, to its original name
            // and to the raw file name.
            vo.setRawFileName(varFilePath);
            vo.setToOption(6);
         }
         else
         {
            // Without the preference, the absolute source path is recorded as it is, with the bare
            // file name as the local name.
            vo.setHandlerType("com.elranex.plugin.DataHandlerInline");
            vo.getHandler().setResourceName( srcPath );
            vo.getHandler().setOriginalFileName( srcPath );
            vo.setLocalFileName( name );
            vo.setToOption(5);            
         }
      }
      
      // Set after the branches, so every returned variable carries the MIME type given to the
      // constructor.
      vo.setDataType(fileType);
      
      return fileVar;
   }

   
   public void setFileFilter( FileFilter filter ) {
      fileChooser.setFileFilter( filter );
   }
   
   public void addFileFilter( FileFilter filter ) {
      fileChooser.addChoosableFileFilter( filter );
   }
   
   /**
    * The text field and the button follow the panel's state. Enabling reruns the file check to
    * restore yellow or white, because disabling painted over that color.
    */
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);

      txtPathField.setEnabled(enabled);
      btnBrowse.setEnabled(enabled);

      if (enabled)
         handleEntryUpdate();
      else
         txtPathField.setBackground(FILE_DISABLED);
   }
   
   public void setUseJavaSafeName( boolean useJavaSafeName ) {
      this.useJavaSafeName = useJavaSafeName;
   }
   
   private void handleBrowse() {
      
      int void_return = JFileChooser.CANCEL_OPTION;
      
      // The dialog opens in the directory shared through IOUtil, which the last successful browse
      // updated.
      File lastOpenDir = IOUtil.getLastOpenDir();
      
      fileChooser.setCurrentDirectory( lastOpenDir );
      
      // Matches the dialog type set in init: mode 2 asks for a file to save, and any other mode
      // asks for one to open.
      if ( this.mode == 2 ) {
         void_return = fileChooser.showSaveDialog(this);
      }
      else {
         void_return = fileChooser.showOpenDialog(this);
      }
      
      if( void_return != JFileChooser.CANCEL_OPTION ) {
         currentFile = fileChooser.getSelectedFile();
         
         // Writing the path fires the document listener, which rebuilds currentFile from the text,
         // so the field and currentFile stay in step; the next call repeats the check.
         txtPathField.setText( currentFile.getAbsolutePath() );
         handleEntryUpdate();
         
         // Stores the parent directory so that the next browse through IOUtil starts there.
         IOUtil.setLastOpenDir( currentFile.getParentFile() );
      }
   }
   
   private void handleEntryUpdate() {
      // An empty field gives new File(""), which doesn't exist, so the field turns yellow.
      String path = txtPathField.getText();
      
      currentFile = new File(path);
      
      // User has supplied a file that does not exist. The systems assumption
      // from this change will be that the file that they currently supplied
      // does not exist.
      if ( (currentFile == null) ||
           (!currentFile.exists())      ||
           (!currentFile.isFile()) )
      {
         txtPathField.setBackground( FILE_NOT_FOUND );
      }
      else {
         txtPathField.setBackground( FILE_FOUND );
      }
   }
   
   private void init() {
      
      // Uses the same mode test that handleBrowse uses to choose between the save and open
      // dialogs, so the dialog type and the shown dialog agree.
      if ( mode == 2 ) {
         fileChooser.setDialogType( JFileChooser.SAVE_DIALOG );
      }
      else  {
         fileChooser.setDialogType( JFileChooser.OPEN_DIALOG );
      }
      
      fileChooser.setDialogTitle( ResMgr.getMessage( CLASS, 77954, "Select File" ) );
      fileChooser.setMultiSelectionEnabled(false);
      
      btnBrowse.setText( ResMgr.getMessage( CLASS, 27639, "Browse..." ) );
      
      txtPathField.getDocument().addDocumentListener(docListener);
      btnBrowse.addActionListener(btnBrowseListener);
      
      this.setLayout(new GridBagLayout());          
      
      // The text field takes all extra width and keeps a 5-pixel gap on its right; the button
      // keeps its preferred size.
      add( txtPathField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                                               ,GridBagConstraints.CENTER
                                               ,GridBagConstraints.HORIZONTAL
                                               ,new Insets(0, 0, 0, 5)
                                               ,0, 0) );
      
      add( btnBrowse, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                            ,GridBagConstraints.CENTER
                                            ,GridBagConstraints.NONE
                                            ,new Insets(0, 0, 0, 0)
                                            ,0, 0) );
      
      // Colors the field before any input, so with empty text it starts yellow.
      handleEntryUpdate();
   }
}
