package leo.component.datepicker;

/**
 * One row of the date picker lists: the shown text and its number. The second argument is not
 * kept. Any argument may be null.
 */
public class DataHolder {

    private String value;
    private Integer index;

    public DataHolder(String value, Object data, Integer index) {
        this.value = value;
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    public Integer getIndex() {
        return index;
    }
}
