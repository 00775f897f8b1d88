// Part of the ad-server stand-in (see AdServer.kt): plain Cap'n Proto access by slot, for the structs the stand-in
// writes or reads and that the SDK's app.protocol classes give no setters or getters for.
package stubs

import org.capnproto.Data
import org.capnproto.SegmentBuilder
import org.capnproto.SegmentReader
import org.capnproto.StructBuilder
import org.capnproto.StructFactory
import org.capnproto.StructList
import org.capnproto.StructReader
import org.capnproto.StructSize
import org.capnproto.Text
import org.capnproto.TextList

class SB(s: SegmentBuilder, d: Int, p: Int, ds: Int, pc: Short) : StructBuilder(s, d, p, ds, pc) {
    fun text(i: Int, v: String) = _setPointerField(Text.factory, i, Text.Reader(v))
    fun int(i: Int, v: Int) = _setIntField(i, v)
    fun short(i: Int, v: Short) = _setShortField(i, v)
    fun long(i: Int, v: Long) = _setLongField(i, v)
    fun bool(i: Int, v: Boolean) = _setBooleanField(i, v)
    fun struct(i: Int, d: Int, p: Int): SB = _initPointerField(sf(d, p), i, 0)
    fun list(i: Int, d: Int, p: Int, n: Int): StructList.Builder<SB> = _initPointerField(StructList.Factory(sf(d, p)), i, n)
    fun texts(i: Int, v: List<String>) = _initPointerField(TextList.factory, i, v.size).let { l -> v.forEachIndexed { k, s -> l.set(k, Text.Reader(s)) } }
    fun reader() = SR(segment, data, pointers, dataSize, pointerCount, Int.MAX_VALUE)
}

class SR(s: SegmentReader?, d: Int, p: Int, ds: Int, pc: Short, n: Int) : StructReader(s, d, p, ds, pc, n) {
    fun text(i: Int): String = _getPointerField(Text.factory, i, null, 0, 0).toString()
    fun data(i: Int): ByteArray = _getPointerField(Data.factory, i, null, 0, 0).toArray()
    fun int(i: Int) = _getIntField(i)
    fun short(i: Int) = _getShortField(i)
    /**
     * Masks to 0..255, so a stored 0xFF reads as 255, whereas the library's _getByteField gives
     * the signed byte -1.
     */
    fun byte(i: Int) = _getByteField(i).toInt() and 0xFF
    fun long(i: Int) = _getLongField(i)
    fun float(i: Int) = _getFloatField(i)
    fun bool(i: Int) = _getBooleanField(i)
    fun list(i: Int, d: Int, p: Int): StructList.Reader<SR> = _getPointerField(StructList.Factory(sf(d, p)), i)
}

fun sf(d: Int, p: Int) = object : StructFactory<SB, SR>() {
    override fun constructBuilder(s: SegmentBuilder, d0: Int, p0: Int, ds: Int, pc: Short) = SB(s, d0, p0, ds, pc)
    override fun constructReader(s: SegmentReader, d0: Int, p0: Int, ds: Int, pc: Short, n: Int) = SR(s, d0, p0, ds, pc, n)
    override fun structSize() = StructSize(d.toShort(), p.toShort())
    override fun asReader(b: SB) = b.reader()
}
