/*
 * Converts between Date values and text for JAXB, writing the zone offset with a colon, as in
 * +09:00, and accepting the same form back. Each thread uses its own formatter.
 */
package jp.belsalor.common.io.adapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * 日付と文字列を相互変換するアダプター。
 */
public class DateFormatAdapter extends XmlAdapter<String, Date> {

    /** 日付フォーマッタ。SimpleDateFormat はスレッドセーフでないため、スレッドごとに持つ。 */
    private final static ThreadLocal<DateFormat> DATE_FORMAT =
            ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));

    /**
     * The regex strips the colon only from an offset at the very end, so "+09:00" becomes "+0900"
     * to match the Z pattern letter.
     */
    @Override
    public Date unmarshal(String aV) throws Exception {
        if (aV == null) {
            return null;
        }
        // タイムゾーンの「+hh:mm」形式を「+hhmm」形式に戻す。
        return DATE_FORMAT.get().parse(aV.replaceFirst("([+-][0-9][0-9]):([0-9][0-9])$", "$1$2"));
    }

    @Override
    public String marshal(Date aV) throws Exception {
        if (aV == null) {
            return null;
        }
        // Z prints an offset such as "+0900"; the colon goes before the last two characters,
        // giving "+09:00".
        String tDate = DATE_FORMAT.get().format(aV);
        // タイムゾーンを「+hh:mm」形式にする。
        tDate = tDate.substring(0, tDate.length() - 2)
                + ":"
                + tDate.substring(tDate.length() - 2);
        return tDate;
    }
}
