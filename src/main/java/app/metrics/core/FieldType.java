package app.metrics.core;

/**
 * Indicates the native data type of a field.
 */
public enum FieldType {
    INT(0),
    LONG(0L),
    FLOAT(0F),
    DOUBLE(0D),
    BOOLEAN(false),
    STRING(""),
    BYTE_STRING(ByteString.EMPTY),
    /**
     * ENUM and MESSAGE have no common default, so their defaultValue is null.
     */
    ENUM(null),
    MESSAGE(null);

    FieldType(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** Default value for this type. */
    public final Object defaultValue;
}
