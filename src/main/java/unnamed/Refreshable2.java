package unnamed;

/**
 * Callback that WizardFrame.close runs after the window is disposed, when the flow has one set.
 */
interface Refreshable2
{
    void refresh();
}
