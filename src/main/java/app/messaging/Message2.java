/*
 * Fixed at construction except for the day, and getCode, getType and getCommand all return the
 * same code. Messages are told apart by getId, which is the key MessageListener uses to compare
 * entries and track pending commands.
 */
package app.messaging;

import com.torravio.f24.data.model.DATA_TYPES;

/**
 * One message of the bus: the request code it is about, the kind of data, and its data string
 * (the request tag: an id, or parts joined with MessageConstants.SEPARATOR).
 */
public class Message2 {
    private final int code;
    private final DATA_TYPES dataType;
    private final String data;
    /** The day (0 = today) the message's items belong to; null when not about one day. */
    private Integer day;

    public Message2(int code, DATA_TYPES dataType, String data) {
        this.code = code;
        this.dataType = dataType;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public int getType() {
        return code;
    }

    public int getCommand() {
        return code;
    }

    public DATA_TYPES getDataType() {
        return dataType;
    }

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    public String getData() {
        return data;
    }

    /** The data as an id; null when it is none. */
    public Integer getDataId() {
        try {
            // Any non-numeric data gives null, e.g. "5@@@3". Null data also gives null, because
            // valueOf throws NumberFormatException for it.
            return Integer.valueOf(data);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getId() {
        // A null type or null data appears as the text null, e.g. code 21 with no type and data
        // "5" gives 21@@@null@@@5.
        return code + MessageConstants.SEPARATOR + dataType + MessageConstants.SEPARATOR + data;
    }

    @Override
    public String toString() {
        return getId();
    }
}
