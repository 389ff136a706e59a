package com.elranex.desktop.sdk;

/**
 * Is used by the framework to ask for permission to close 
 * an 'editor'. If the close is not permitted the framework 
 * may prompt the user for force closing. In any case if the 
 * user is asked to verify a force close the reason that was 
 * supplied by the editor will be shown in the message.
 * @see DesktopEditor.cancelRequest()
 */
public class CloseRequestDescriptor
{
	/**
	 * The defaults grant close and allow the dialog; every constructor overwrites all three fields
	 * through the setters.
	 */
	private boolean closePermitted = true;
	private String reason = null;
	private boolean dialogToBeShown = true;

	/**
	 * Default close request.
	 * Grant permission to close with no reason and show permission
	 * requet dialog.
	 */
	public CloseRequestDescriptor()
	{
		this(true, null, true);
	}

	/**
	 * Close request.
	 * Grant or deny permission to close.  Reason not required.
	 * Show permission requet dialog.
	 * @param closePermitted Grant or deny permission.
	 */
	public CloseRequestDescriptor(boolean closePermitted)
	{
		// Granting or denying close here leaves no reason, so a force-close prompt would have no
		// reason text to show.
		this(closePermitted, null, true);
	}

	/**
	 * Close request. Deny permission with justification.
	 * Show permission requet dialog.
	 * @param reason Reason closing is not permitted
	 */
	public CloseRequestDescriptor(String reason)
	{
		// Supplying only a reason always denies the close, because a reason implies refusal.
		this(false, reason, true);
	}

	/**
	 * Close request.
	 * Grant or deny permission with justification.
	 * Show permission requet dialog.
	 * @param closePermitted Grant or deny permission.
	 * @param reason Reason closing is not permitted
	 */
	public CloseRequestDescriptor(boolean closePermitted, String reason)
	{
		this(closePermitted, reason, true);
	}

	/**
	 * Close request.
	 * Grant or deny permission.  Reason not required.
	 * Show or do not show permission requet dialog.
	 * @param closePermitted Grant or deny permission.
	 * @param dialogToBeShown If true dialog can be shown.
	 */
	public CloseRequestDescriptor(
		boolean closePermitted,
		boolean dialogToBeShown)
	{
		this(closePermitted, null, dialogToBeShown);
	}

	/**
	 * Close request. Deny permission with justification.
	 * Show or do not show permission requet dialog.
	 * @param reason Reason closing is not permitted
	 * @param dialogToBeShown If true dialog can be shown.
	 */
	public CloseRequestDescriptor(String reason, boolean dialogToBeShown)
	{
		// A reason always denies the close; dialogToBeShown only controls whether the user may be
		// prompted to force the close.
		this(false, reason, dialogToBeShown);
	}

	/**
	 * Close request.
	 * Grant or deny permission with justification.
	 * Show or do not show permission requet dialog.
	 * @param closePermitted Grant or deny permission.
	 * @param reason Reason closing is not permitted
	 * @param dialogToBeShown If true dialog can be shown.
	 */
	public CloseRequestDescriptor(
		boolean closePermitted,
		String reason,
		boolean dialogToBeShown)
	{
		// All constructors funnel through here, so any change to the setters also affects
		// construction.
		setClosePermitted(closePermitted);
		setReason(reason);
		setDialogToBeShown(dialogToBeShown);
	}

	/**
	 * @return Returns the closePermitted.
	 */
	public boolean isClosePermitted()
	{
		return closePermitted;
	}
	/**
	 * @param closePermitted The closePermitted to set.
	 */
	public void setClosePermitted(boolean closePermitted)
	{
		this.closePermitted = closePermitted;
	}
	/**
	 * @return Returns the reason.
	 */
	public String getReason()
	{
		return reason;
	}
	/**
	 * @param reason The reason to set.
	 */
	public void setReason(String reason)
	{
		this.reason = reason;
	}
	/**
	 * @return Returns true if dialog can be shown.
	 */
	public boolean isDialogToBeShown()
	{
		return dialogToBeShown;
	}
	/**
	 * @param dialogToBeShown Set true if dialog can be shown
	 */
	public void setDialogToBeShown(boolean dialogToBeShown)
	{
		this.dialogToBeShown = dialogToBeShown;
	}
}
