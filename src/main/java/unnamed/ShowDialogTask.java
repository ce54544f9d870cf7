package unnamed;

final class ShowDialogTask implements Runnable
{
private UpdateSettingsPanel panel;
private boolean defrag;

ShowDialogTask(UpdateSettingsPanel panel, boolean defrag)
{
	this.panel=panel;
	this.defrag=defrag;
}

@Override
public final void run()
{
	UpdateTask ut=new UpdateTask(panel,
		(UpdateConfig2)panel.currentEntry,defrag);

	ut.dialog.setVisible(true);

	// Starts the task only when there is no target file or UpdateTask reported pending files.
	if(((UpdateConfig2)panel.currentEntry).updateFile==null||
		ut.pendingFiles!=null)
	{
		ut.start();
	}
}
}
