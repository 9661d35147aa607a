/*
 * Builds an IllegalArgumentException whose message lists an enrichment's image path, position,
 * alignment and cause. It keeps those values in fields so that a second exception can be made from
 * the first with added details. All three constructors end in the seven-argument one, which
 * formats the message through getMessage.
 */
package pdfviewer.exception;

/**
 * Thrown when meeting illegal enrichment properties.
 */
public class IllegalEnrichmentException extends IllegalArgumentException {

    private final String cause;
    private final String imgFilePath;
    private final float x;
    private final float y;
    private final float alignmentX;
    private final float alignmentY;

    public IllegalEnrichmentException(String cause, String imgFilePath, float x, float y, float alignmentX, float alignmentY) {
        this(cause, imgFilePath, x, y, alignmentX, alignmentY, "");
    }

    /**
     * Copies every stored field from e and adds new details. Any details e had are lost, since
     * they exist only in its message.
     */
    public IllegalEnrichmentException(IllegalEnrichmentException e, String details) {
        this(e.cause, e.imgFilePath, e.x, e.y, e.alignmentX, e.alignmentY, details);
    }

    public IllegalEnrichmentException(String cause, String imgFilePath, float x, float y, float alignmentX, float alignmentY, String details) {
        super(getMessage(cause, imgFilePath, x, y, alignmentX, alignmentY, details));

        this.cause = cause;
        this.imgFilePath = imgFilePath;
        this.x = x;
        this.y = y;
        this.alignmentX = alignmentX;
        this.alignmentY = alignmentY;
     }

    private static String getMessage(String cause, String imgFilePath, float x, float y, float alignmentX, float alignmentY, String details) {
        final String result;

        // An empty details string drops the trailing Metadata part. A null details string makes
        // length() throw.
        if (details.length() == 0) {
            result = String.format("Enrichment with path %s, xPos %f, yPos %f, xAlignment %f, yAlignment %f is invalid: %s",
                    imgFilePath, x, y, alignmentX, alignmentY, cause);
        } else {
            result = String.format("Enrichment with path %s, xPos %f, yPos %f, xAlignment %f, yAlignment %f is invalid: %s. Metadata: %s",
                    imgFilePath, x, y, alignmentX, alignmentY, cause, details);
        }

        return result;
    }
}
