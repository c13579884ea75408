/*
 * A solver variable that holds a value, row and goal indexes, a type code, and the list of Row
 * objects it takes part in. addRow and removeRow keep that list without duplicates. updateValue
 * and propagateRemove pass a change to every listed row and then empty the list. reset returns the
 * object to a blank state so it can be reused.
 */
package app.solver;

import java.util.Arrays;

public class SolverVariable {
    public static int nextId = 1;
    public boolean inUse;
    public float value;
    public int rowIndex = -1;
    public int goalIndex = -1;
    public int state = 0;
    public boolean isUpdated = false;
    public float[] weights = new float[9];
    public float[] scratch = new float[9];
    /**
     * Only the first rowCount slots are live; the array doubles in size when full.
     */
    public Row[] rows = new Row[16];
    public int rowCount = 0;
    public int removedCount = 0;
    public int type;

    public SolverVariable(int type) {
        this.type = type;
    }

    /**
     * The linear scan compares by identity, so the same Row is never stored twice. When all slots
     * are full, capacity doubles, e.g. 16 to 32.
     */
    public final void addRow(Row row) {
        for (int i = 0; i < this.rowCount; i++) {
            if (this.rows[i] == row) {
                return;
            }
        }
        if (this.rowCount >= this.rows.length) {
            this.rows = Arrays.copyOf(this.rows, this.rows.length * 2);
        }
        this.rows[this.rowCount] = row;
        this.rowCount++;
    }

    /**
     * Shifts later entries left by one so the order of the remaining rows is kept. A row that is
     * not in the list leaves everything unchanged.
     */
    public final void removeRow(Row row) {
        int count = this.rowCount;
        for (int i = 0; i < count; i++) {
            if (this.rows[i] == row) {
                int j = i;
                while (j < count - 1) {
                    this.rows[j] = this.rows[j + 1];
                    j++;
                }
                this.rowCount--;
                return;
            }
        }
    }

    /**
     * Nulls only the live row slots before setting rowCount to 0, and restores the defaults that
     * the field initializers give, except type, which becomes 5.
     */
    public void reset() {
        this.type = 5;
        this.state = 0;
        this.rowIndex = -1;
        this.goalIndex = -1;
        this.value = 0.0f;
        this.isUpdated = false;
        int count = this.rowCount;
        for (int i = 0; i < count; i++) {
            this.rows[i] = null;
        }
        this.rowCount = 0;
        this.removedCount = 0;
        this.inUse = false;
        Arrays.fill(this.scratch, 0.0f);
    }

    /**
     * rowCount is read before the loop, and each listed row is told about this variable.
     * Afterwards the list is emptied by setting rowCount to 0, so a second call reaches no rows
     * until addRow runs again.
     */
    public void updateValue(Goal goal, float newValue) {
        this.value = newValue;
        this.isUpdated = true;
        int count = this.rowCount;
        for (int i = 0; i < count; i++) {
            this.rows[i].updateFromVariable(this, false);
        }
        this.rowCount = 0;
    }

    /**
     * Passes the given row to every row in this variable's list, then empties the list the same
     * way updateValue does.
     */
    public final void propagateRemove(Row row) {
        int count = this.rowCount;
        for (int i = 0; i < count; i++) {
            this.rows[i].updateFromRow(row, false);
        }
        this.rowCount = 0;
    }

    /**
     * Prints only rowIndex, e.g. "-1" for a variable not placed in a row.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.rowIndex);
        return sb.toString();
    }
}
