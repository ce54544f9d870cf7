package unnamed;

/**
 * One numbered screen of the wizard (ScreenFlow.screens). execute() runs it when it is shown;
 * nextState() is the target of the action button and errorState() that of the Next/Back button.
 * A value of -2 or lower keeps the current screen.
 */
interface Step {
	void execute();

	int nextState();

	int errorState();
}
