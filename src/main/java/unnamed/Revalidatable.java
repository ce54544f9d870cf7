package unnamed;

/**
 * Implemented by the wizard's window, which showPage casts to this to force an immediate
 * validation.
 */
interface Revalidatable
{
    void validateNow();
}
