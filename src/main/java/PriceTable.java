/**
 * Holds a static 5 by 5 integer table. initTable fills it with fixed starting values, setValue and
 * getValue write and read cells by row and column, and weaponRow maps a family and type to a row.
 * A row or column outside 0 to 4 throws ArrayIndexOutOfBoundsException.
 */
public final class PriceTable {
    private static int[][] table = new int[5][5];

    public static final void initTable() {
        table[0][0] = 0;
        table[0][1] = 100;
        table[0][2] = 0;
        table[0][3] = 260;
        table[0][4] = 120;
        table[1][0] = 0;
        table[1][1] = 100;
        table[1][2] = 1;
        table[1][3] = 1000;
        table[1][4] = 60;
        table[2][0] = 1;
        table[2][1] = 100;
        table[2][2] = 0;
        table[2][3] = 1500;
        table[2][4] = 100;
        table[3][0] = 1;
        table[3][1] = 100;
        table[3][2] = 0;
        table[3][3] = 100;
        table[3][4] = 150;
        table[4][0] = 0;
        table[4][1] = 600;
        table[4][2] = 0;
        table[4][3] = 1000;
        table[4][4] = 80;
    }

    public static final void setValue(int row, int col, int value) {
        table[row][col] = value;
    }

    public static final int getValue(int row, int col) {
        return table[row][col];
    }

    /**
     * Family 0 maps types 0, 1 and 2 to rows 0, 3 and 4, and family 1 maps types 0 and 1 to rows 1
     * and 2. Every other pair reaches the default and gets -1.
     */
    public static final int weaponRow(int family, int type) {
    	switch(family)
    	{
    	case 0:
    		if (type == 0)
    		    return 0;
    		if (type == 1)
    			return 3;
    		if (type == 2)
    			return 4;
    	case 1:
    		if (type == 0)
    			return 1;
    		if (type == 1)
    			return 2;
    	default:
    		return -1;
    	}
    }
}
