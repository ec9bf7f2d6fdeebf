/*
 * Two-value enum whose fromOrdinal maps a stored number back, falling back to Male for anything
 * but 0 or 1.
 */
package cn.quatarex.gdog.Model.Profile;

public enum Sex{
    Female,
    Male;

    public static final Sex fromOrdinal(int ordinal) {
        Sex result = Male;
        for (Sex val : values()) {
            if (val.ordinal() == ordinal) {
                result = val;
                break;
            }
        }

        return result;
    }
}
