/*
 * Struct size of 4 data words and 11 pointers, and the shared factory, for report structs in Cap'n
 * Proto lists.
 */
package app.protocol;

import org.capnproto.StructList;
import org.capnproto.StructSize;

public abstract class ReportList {
    public static final StructSize structSize = new StructSize((short) 4, (short) 11);
    public static final ReportFactory factory = new ReportFactory();

    static {
        new StructList.Factory<>(factory);
    }
}
