/*
 * Stores a grid's column and row counts, which setSize changes in place. The constructor and
 * setSize take columns first.
 */
package pdfviewer.model;

/**
 * Grid in terms of "number of rows/cols"
 */
public class GridSize {

    private int rows, cols;

    public GridSize(int cols, int rows) {
        this.rows = rows;
        this.cols = cols;
    }

    @Override
    public String toString() {
        return "GridSize{" +
                "rows=" + rows +
                ", cols=" + cols +
                '}';
    }

    public int getTotalNbCells() {
        // Plain int product, for example 3 cols by 4 rows gives 12.
        return this.rows * this.cols;
    }

    public void setSize(int cols, int rows) {
        this.cols = cols;
        this.rows = rows;
    }

    public int getNbRows() {
        return rows;
    }

    public int getNbCols() {
        return cols;
    }
}
