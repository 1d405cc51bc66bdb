package oracle.odi.core.persistence.toplink.handlers;

/**
 * Per-thread switch that turns off the check of whether a mapping in the compatible (11g) format
 * may be edited; off (checking on) by default.
 */
public class CompatibleMappingEditionHandler {

    /**
     * Each thread starts at FALSE, so checking stays on until the thread itself calls the setter.
     * Get never returns null, because the setter boxes a primitive.
     */
    private static final ThreadLocal<Boolean> disableThreadLocal = new ThreadLocal<Boolean>() {
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    /**
     * Affects only the calling thread; set it back to false when done.
     */
    public static void setDisableCompatibleModificationChecking(boolean val) {
        disableThreadLocal.set(val);
    }

    public static boolean getDisableCompatibleModificationChecking() {
        return disableThreadLocal.get();
    }
}
