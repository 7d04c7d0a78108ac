/*
 * Holds a 5 by 5 table of integers that initValues fills with fixed starting numbers, with
 * single-cell get and set, plus a lookup from a pair of codes to a result code.
 */
package unnamed;

public final class ValueTable {
    public static int[][] values;

    /**
     * Writes all 25 cells, so it discards any setValue changes; handleRelease calls it whenever a
     * game or level starts.
     */
    public static final void initValues() {
        ValueTable.values[0][0] = 0;
        ValueTable.values[0][1] = 70;
        ValueTable.values[0][2] = 0;
        ValueTable.values[0][3] = 260;
        ValueTable.values[0][4] = 120;
        ValueTable.values[1][0] = 0;
        ValueTable.values[1][1] = 150;
        ValueTable.values[1][2] = 1;
        ValueTable.values[1][3] = 1000;
        ValueTable.values[1][4] = 60;
        ValueTable.values[2][0] = 1;
        ValueTable.values[2][1] = 200;
        ValueTable.values[2][2] = 0;
        ValueTable.values[2][3] = 1500;
        ValueTable.values[2][4] = 100;
        ValueTable.values[3][0] = 1;
        ValueTable.values[3][1] = 100;
        ValueTable.values[3][2] = 0;
        ValueTable.values[3][3] = 100;
        ValueTable.values[3][4] = 150;
        ValueTable.values[4][0] = 0;
        ValueTable.values[4][1] = 600;
        ValueTable.values[4][2] = 0;
        ValueTable.values[4][3] = 1000;
        ValueTable.values[4][4] = 80;
    }

    /**
     * No bounds check of its own: an index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public static final void setValue(final int row, final int col, final int value) {
        ValueTable.values[row][col] = value;
    }

    public static final int getValue(final int row, final int col) {
        return ValueTable.values[row][col];
    }

    /**
     * Case 0 falls through into case 1 for other type values, where no check can match, so the
     * result is still -1. For example, (0, 2) gives 4, (1, 1) gives 2 and (1, 2) gives -1.
     */
    public static final int weaponRow(final int family, final int type) {
        switch (family) {
            case 0: {
                if (type == 0) {
                    return 0;
                }
                if (type == 1) {
                    return 3;
                }
                if (type == 2) {
                    return 4;
                }
            }
            case 1: {
                if (type == 0) {
                    return 1;
                }
                if (type == 1) {
                    return 2;
                }
            }
            default: {
                return -1;
            }
        }
    }

    static {
        ValueTable.values = new int[5][5];
    }
}
