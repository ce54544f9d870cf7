/*
 * Checks a date or age field on the update panel. Each validate call re-parses the trimmed text
 * into the shared parsedSpec and copies its error and note into the inherited errorText and
 * defaultTooltip. It then writes an example to the panel's info pane and calls updateState.
 * saveSettings later reads parsedSpec.
 */
package unnamed;

import java.util.Date;

import javax.swing.JTextField;

final class DateFieldValidator extends FieldValidator
{
private int messageKey;
final DateSpec parsedSpec=new DateSpec();
private UpdateSettingsPanel parentPanel;

DateFieldValidator(UpdateSettingsPanel panel,
	JTextField field, int index, int key)
{
	super(panel,field,index);

	this.parentPanel=panel;
	this.messageKey=key;
}

@Override
public final void validate()
{
	DateSpec ds=parsedSpec;

	ds.source=component.getText().trim();
	ds.error=ds.note=null;
	// Every field is reset so nothing from the previous parse survives.
	ds.year=ds.month=ds.day=ds.hour=ds.minute=ds.offset=-1;
	ds.unit='m';

	if(ds.source.isEmpty())
		ds.note=Messages.getString(271);
	else
	{
		int i=ds.source.indexOf('.'),j=ds.source.indexOf(':');

		if(i==-1&&j==-1)
		{
			int k;

			// a trailing unit letter is split off the number
			if((k=ds.source.length())>=2)
			{
				// A unit is split off only from inputs of two or more characters. For example,
				// "1d" gives unit 'd' and source "1", while "12" keeps unit 'm'.
				ds.unit=ds.source.charAt(k-1);

				if("yMdwhm".indexOf(ds.unit)==-1)
					ds.unit='m';
				else
					ds.source=ds.source.substring(0,k-1).trim();
			}

			try
			{
				ds.offset=Integer.parseInt(ds.source);
			}
			catch (Exception e)
			{
				ds.offset=-1;
				ds.error=Messages.getString(270);
			}

			if(ds.error==null)ds.note=Messages.getString(271);
		}
		else
		{
			if(i!=-1&&j!=-1)
			{
				// Date and time are parsed in the order they appear in the text.
				if(i<j)
				{
					ds.parseDate();
					ds.parseTime();
				}
				else
				{
					ds.parseTime();
					ds.parseDate();
				}
			}
			else if(i!=-1)
				ds.parseDate();
			else if(j!=-1)
				ds.parseTime();

			if(ds.error==null)
				ds.note="yyyy.MM.dd hh:mm";
		}
	}

	errorText=parsedSpec.error;
	defaultTooltip=parsedSpec.note;

	parentPanel.infoPane.setText(describeExample());

	updateState();
}

final String describeExample()
{
	return Messages.format(messageKey,new Object[ ] {
		(errorText==null?
			UpdateSettingsPanel.dateFormat
				.format(new Date(parsedSpec.toMillis())):
			"yyyy.MM.dd hh:mm") });
}
}
