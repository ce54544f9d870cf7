/*
 * Resets the owner's log files at start and again after sleeping until each next local midnight,
 * so date-named files follow the calendar.
 */
package unnamed;

import java.util.Calendar;
import java.util.Locale;

final class MidnightRotator extends Thread {

	private TrafficLog owner;

	MidnightRotator(TrafficLog owner, String id) {
		super(id);
		this.owner = owner;
	}

	@Override
	public final void run() {
		for (;;) {
			owner.setupLogFiles(); //used for midnight
			long now;
			Calendar cal = Calendar.getInstance(Locale.ENGLISH);
			cal.setLenient(true);
			cal.setTimeInMillis(now = System.currentTimeMillis());
			cal.set(Calendar.MILLISECOND, 0); //time-of-day is 00:00:00.000
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.getTimeInMillis();
			cal.add(Calendar.DAY_OF_MONTH, 1); //set for next midnight
			try {
				// At 22:30 this sleeps 90 minutes; an interrupt only restarts the loop early.
				sleep(cal.getTimeInMillis() - now);
			} catch (InterruptedException skip) {
			}
		}
	}
}
