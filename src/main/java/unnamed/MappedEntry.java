package unnamed;

/**
 * Internal class representing 1 Key and its value
 * 
 */
final class MappedEntry extends NamedEntry {

    private final String value;

    /**
     * default constructor of each MappedEntry 
     * @param newName String key
     * @param newValue String value*/
    MappedEntry(final String newName,final String newValue) {
        super(newName);
        this.value=newValue;
    }

    /** 
     * return value represented by this object 
     * @return value
     */
    @Override
    public final String getName() {
        // getName returns the value, not the key, but sorting through compareTo still uses the
        // key.
        return this.value;
    }

    /** 
     * return key value pair
     * @return returns key and value (useful for debugging)
     * */
    @Override
    public final String toString() {
        return new StringBuilder(50).append(this.name).append(" -> ").append(this.value).toString();
    }
}
