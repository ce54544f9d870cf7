/*
 * Drives a setup wizard as numbered steps. showScreen looks up or lazily creates the step for an
 * id, caches it, records it as currentStep, and then either shows it in the shared WizardFrame or
 * runs it directly. advance picks the next id, from license flags while nothing is shown, and may
 * redirect to step 17. Id 40 disposes whichever of host, frame and callback exist. The host
 * constructor starts through advance; the window constructor jumps straight to step 18.
 */
package unnamed;

import java.awt.Window;
import java.util.NoSuchElementException;

public final class ScreenFlow {
	final Window window;
	private final SplashWindow host;
	final boolean hostMode;
	private int currentStep = 0;
	final SimpleOptionMap settings;
	final LaunchPanel callback;
	boolean windowMode = false;
	WizardFrame controller;
	static final String NO_TEXT = null;

	/**
	 * The array is indexed by step id, so valid ids are 0 to 39. Id 40 is handled before the
	 * lookup, and any other value throws ArrayIndexOutOfBoundsException.
	 */
	protected final Step screens[] = new Step[40];

	public ScreenFlow(SplashWindow host, SimpleOptionMap settings) {
		this.host = host;
		this.window = null;
		this.hostMode = true;
		this.settings = settings;
		this.callback = null;
		advance(0);
	}

	public ScreenFlow(Window window, LaunchPanel callback) {
		this.host = null;
		this.window = window;
		this.hostMode = false;
		windowMode = true;
		settings = new SimpleOptionMap();
		// callback is assigned only after this first screen is shown, so anything reading it
		// during that call sees null.
		showScreen(18);
		this.callback = callback;
	}

	protected final void advance(int step) {
		for (;;) {
			boolean valid = false;
			// While currentStep is 0 the step argument is ignored. For example, with flags 1 and
			// 26 clear and 31 set, no screen is chosen, currentStep becomes 17, and the next pass
			// breaks out and shows step 17.
			if (0 == currentStep) {
				// nothing shown yet: the license flags pick the opening screen
				if (LicenseManager.hasFlag(1)) {
					valid = true;
					showScreen(2);
				} else if (LicenseManager.hasFlag(26) || !LicenseManager.hasFlag(31)) {
					valid = true;
					showScreen(4);
				}

				if (LicenseManager.hasFlag(16)) {
					LicenseManager.showLicenseError(controller != null ? controller.window : null);
				}

				if (valid) {
					return;
				}
				currentStep = 17;
				step = currentStep;
				continue;
			}
			
			// When fully licensed and flag 18 is clear, step 4 is skipped and the loop shows step
			// 17 instead.
			if (4 == step) {
				if (LicenseManager.isFullyLicensed() && !LicenseManager.hasFlag(18)) {
					step = 17;
					continue;
				}
				showScreen(step);
				return;
			}
			
			// Apart from step 4, only the move from step 4 to step 6 is special; any other request
			// breaks out and is shown as given.
			if (4 != currentStep || 6 != step) {
				break;
			}
			
			// Shows the shop page address through WizardFrame.showError. It then stays on the
			// current screen if flag 17 is set, and otherwise moves to step 17.
			String url = new StringBuilder(100).append(AppConfig.INSTANCE.getSiteRoot()).append("shop.html").toString(); //$NON-NLS-1$
			WizardFrame.showError(url);
			if (LicenseManager.hasFlag(17)) {
				return;
			}
			step = 17;
		}
		showScreen(step);
	}
	
	private Step createScreen(int id) {
		switch (id) {
		case 2:
			// Steps with this null check may create the shared frame. The other cases pass
			// controller as it stands, so they expect an earlier step to have created it.
			if (controller == null) {
				controller = new WizardFrame(this);
			}
			return new ActionCheckPage(controller);
		case 3:
			return new LicensePanel(controller);
		case 4:
			if (controller == null) {
				controller = new WizardFrame(this);
			}
			return new LicenseChoicePanel(controller, screens[3] != null);
		case 7:
			return new KeyCheckStep(this);
		case 10:
			if (controller == null) {
				controller = new WizardFrame(this, window, true);
			}
			return new ProfilePanel(controller);
		case 11:
			return new InfoPanel(controller);
		case 12:
			return new ChoicePanel2(controller);
		case 13:
			return new SystemInfoPanel2(controller);
		case 14:
			return new SerialPanel(controller);
		case 16:
			return new ResultStep(this);
		case 17:
			if (host != null) {
				host.hide();
			}
			return new InitialStepHandler(this);
		case 18:
			if (controller == null) {
				controller = new WizardFrame(this, window, false);
			}
			return new FolderChooserPanel(controller);
		case 19:
			if (host != null) {
				host.hide();
			}
			return new ExtractStep(this);
		case 20:
			if (controller == null) {
				controller = new WizardFrame(this);
			}
			return new InstallInfoPage(controller);
		case 21:
			return new DeferredStart(this);
		case 22:
			if (controller == null) {
				controller = new WizardFrame(this);
			}
			return new ModeSelectionPage(controller);
		case 23:
			return new SummaryPanel(controller);
		case 24:
			return new OpenPageStep(this);
		case 25:
			if (controller == null) {
				controller = new WizardFrame(this);
			}
			return new ModeChoicePanel(controller);
		case 26:
			return new HostPortPanel(controller);
		case 27:
			return new ProxySettingsPanel(controller);
		case 28:
			if (host != null) {
				host.hide();
			}
			return new ReportStep(this);
		case 29:
			return new HttpProxyPage(controller);
		case 30:
			return new HttpsProxyPage(controller);
		case 31:
			return new NoticePanel(controller);
		case 32:
			return new NoticePanel2(controller);
		case 33:
			return new ConfirmPanel(controller);
		case 34:
			return new OptionsPanel3(controller);
		case 35:
			return new EditionPanel(controller);
		case 36:
			return new ReminderPanel(controller);
		case 37:
			return new ConnectStep(this);
		case 38:
			if (controller == null) {
				controller = new WizardFrame(this);
			}
			return new ChoicePanel(controller);
		case 39:
			return new ConnectionStep(this);
		}
		// Ids without a case, such as 0, 1, 5, 6 or 15, throw here.
		throw new NoSuchElementException((String) null);
	}

	final void showScreen(int step) {
		if (40 == step) {
			disposeAll();
			return;
		}
		
		Step n = screens[step];
		if (null == n) {
			n = createScreen(step);
		}
		if (null == n) {
			return;
		}
		
		screens[step] = n;
		currentStep = step;
		if (n instanceof AbstractStepPanel) {
			controller.showPage((AbstractStepPanel) n);
		} else {
			n.execute();
		}
	}

	private void disposeAll() {
		if (host != null) {
			host.dispose();
		}
		if (controller != null) {
			controller.close(false);
		}
		if (callback != null) {
			callback.refresh();
		}
	}
}
