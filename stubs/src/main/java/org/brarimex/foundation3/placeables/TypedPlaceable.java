// Stand-in for the maker's placeables library, written from this filter's calls.
package org.brarimex.foundation3.placeables;

/**
 * An inline code: its text is the raw markup it stands for.
 */
public class TypedPlaceable implements TextHolder {

    private final PlaceableClosingType closingType;
    private final String content;
    private final PlaceableTypeHolder type;
    private final String id;
    private String referenceId;
    private String equivText;
    private String displayText;
    private boolean isolated;

    public TypedPlaceable(PlaceableClosingType closingType, String content, PlaceableTypeHolder type, String id) {
        this.closingType = closingType;
        this.content = content;
        this.type = type;
        this.id = id;
    }

    public String getText() {
        return content;
    }

    /**
     * An isolated code is written as it; otherwise the closing type decides between bpt, ept and
     * ph.
     */
    public PlaceableTagName getTagName() {
        if (isolated) {
            return PlaceableTagName.IT;
        }
        switch (closingType) {
        case OPEN:
            return PlaceableTagName.BPT;
        case CLOSE:
            return PlaceableTagName.EPT;
        default:
            return PlaceableTagName.PH;
        }
    }

    public PlaceableClosingType getClosingType() {
        return closingType;
    }

    public PlaceableTypeHolder getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getEquivText() {
        return equivText;
    }

    public void setEquivText(String equivText) {
        this.equivText = equivText;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public boolean isIsolated() {
        return isolated;
    }

    public void setIsolated(boolean isolated) {
        this.isolated = isolated;
    }
}
