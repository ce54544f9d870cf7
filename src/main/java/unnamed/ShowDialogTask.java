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

	ut.frame.setVisible(true);

	// Starts the task only when there is no target file or UpdateTask opened its report file.
	if(((UpdateConfig2)panel.currentEntry).updateFile==null||
		ut.outputFile!=null)
	{
		ut.start();
	}
}
}
