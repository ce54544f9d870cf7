/*
 * Checks the archive name pattern. Its [date] parts are expanded, the result is appended to the
 * short path label text, and the combined path is canonicalised.
 */
package unnamed;

import java.io.File;

import javax.swing.JTextField;

final class PathFieldValidator extends FieldValidator
{
private UpdateSettingsPanel parentPanel;

PathFieldValidator(UpdateSettingsPanel panel, JTextField field)
{
	super(panel,field,1);
	this.parentPanel=panel;
}

@Override
public final void validate()
{
	String s=component.getText();

	try
	{
		s=s.trim();

		if(s.isEmpty())
		{
			errorText=Messages.getString(258);
		}
		else
		{
			File f=new File(s=parentPanel.shortPathLabel
				.getText().trim()+UpdateSettingsPanel.expandDatePattern(s))
				.getCanonicalFile();

			// The path is accepted only if it is not an existing file and does not start with the
			// full directory path. Otherwise the matching message becomes the error.
			if(f!=null&&!f.isFile())
			{
				if(f.toString().startsWith(parentPanel.pathLabel
						.getText().trim()))
					errorText=Messages.getString(256);
				else
					errorText=null;
			}
			else
				errorText=Messages.getString(257);
		}
	}
	catch (Exception e)
	{
		errorText=Messages.getString(259);
	}

	// The expanded path is used as the tooltip only when validation passed.
	defaultTooltip=(errorText==null?s:null);
	parentPanel.infoPane.setText(Messages.format(261,new Object[ ] {
		(errorText==null?s:errorText) }));

	updateState();
}
}
