package pdfviewer.model;

/**
 * The cells of a page's grid that are to be rendered: those that the visible part of the page touches.
 */
public class RenderRange {

    private final int pageIndex;
    private final GridSize gridSize;
    private final int leftRenderColumnIndex;
    private final int topRenderRowIndex;
    private final int rightRenderColumnIndex;
    private final int bottomRenderRowIndex;

    public RenderRange(int pageIndex, GridSize gridSize, int leftRenderColumnIndex, int topRenderRowIndex, int rightRenderColumnIndex, int bottomRenderRowIndex) {
        this.pageIndex = pageIndex;
        this.gridSize = gridSize;
        this.leftRenderColumnIndex = leftRenderColumnIndex;
        this.topRenderRowIndex = topRenderRowIndex;
        this.rightRenderColumnIndex = rightRenderColumnIndex;
        this.bottomRenderRowIndex = bottomRenderRowIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * @return the number of cells of the whole grid, which tells the grids of a page apart.
     */
    public int getGridSize() {
        return gridSize.getTotalNbCells();
    }

    public int getLeftRenderColumnIndex() {
        return leftRenderColumnIndex;
    }

    public int getTopRenderRowIndex() {
        return topRenderRowIndex;
    }

    public int getRightRenderColumnIndex() {
        return rightRenderColumnIndex;
    }

    public int getBottomRenderRowIndex() {
        return bottomRenderRowIndex;
    }

    /**
     * @return the width of a cell as a fraction of the page's width.
     */
    public float getNormalizedCellWidth() {
        return 1f / gridSize.getNbCols();
    }

    /**
     * @return the height of a cell as a fraction of the page's height.
     */
    public float getNormalizedCellHeight() {
        return 1f / gridSize.getNbRows();
    }

    /**
     * @return whether the cell at these indices is in the range.
     */
    public boolean contains(int rowIndex, int colIndex) {
        return rowIndex >= topRenderRowIndex && rowIndex <= bottomRenderRowIndex
                && colIndex >= leftRenderColumnIndex && colIndex <= rightRenderColumnIndex;
    }

    /**
     * @return the number of cells in the range.
     */
    public int getNbCells() {
        return Math.max(0, rightRenderColumnIndex - leftRenderColumnIndex + 1) * Math.max(0, bottomRenderRowIndex - topRenderRowIndex + 1);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RenderRange)) return false;
        RenderRange other = (RenderRange) o;
        return pageIndex == other.pageIndex
                && gridSize.getNbCols() == other.gridSize.getNbCols()
                && gridSize.getNbRows() == other.gridSize.getNbRows()
                && leftRenderColumnIndex == other.leftRenderColumnIndex
                && topRenderRowIndex == other.topRenderRowIndex
                && rightRenderColumnIndex == other.rightRenderColumnIndex
                && bottomRenderRowIndex == other.bottomRenderRowIndex;
    }

    @Override
    public int hashCode() {
        return ((pageIndex * 31 + getGridSize()) * 31 + leftRenderColumnIndex * 7 + topRenderRowIndex) * 31 + rightRenderColumnIndex * 7 + bottomRenderRowIndex;
    }
}
