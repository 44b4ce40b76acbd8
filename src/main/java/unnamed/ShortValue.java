package unnamed;

/*
			 ShortValue.java;
			 holds a single short value
			*/
public class ShortValue {
    private short value;

    public short getValue() {
        return value;
    }

    /**
     * The value is fixed at construction; there is no setter.
     */
    public ShortValue(short value) {
        this.value = value;
    }
}
