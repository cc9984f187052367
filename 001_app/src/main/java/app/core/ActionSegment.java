/*
 * Holds one QR data segment made by AutomationManager's kind-1 constructor. It keeps a
 * back-reference to that manager to reach the SegmentEncoder in storageFile, which supplies the
 * input text and the charset encoders. byteLength feeds the manager's bit count, and toString
 * feeds its segment listing.
 */
package app.core;

/**
 * QR码数据段，表示编码流中的一个段落。
 * 每个段落对应数据的一个子区间（offset, length），
 * 以及编码模式（BYTE/ECI 等）和字符集索引。
 *
 * 在编码过程中，连续的相同模式和字符集的段落会被合并，
 * 以减少模式切换开销。
 */
public final class ActionSegment {
    public final QrMode mode;

    /** 段落在输入数据中的起始偏移（字符位置）。 */
    public final int offset;

    /** 字符集索引，ECI 与 BYTE 模式据此取得字符集。 */
    public final int charsetIndex;

    /** 段落的字符数。 */
    public final int length;
    /**
     * This must be a kind-1 manager, because both methods cast its storageFile to SegmentEncoder.
     */
    public final AutomationManager owner;

    public ActionSegment(AutomationManager owner, QrMode mode, int offset, int charsetIndex, int length) {
        this.owner = owner;
        this.mode = mode;
        this.offset = offset;
        this.charsetIndex = charsetIndex;
        this.length = length;
    }

    /**
     * 返回段落的数据长度。
     *
     * 对于 BYTE 模式：将段落文本按其字符集编码，返回字节数。
     * 对于其他模式：返回 length（字符数）。
     */
    public final int byteLength() {
        if (this.mode == QrMode.BYTE) {
            AutomationManager outer = owner;
            SegmentEncoder byteSeg = (SegmentEncoder) outer.storageFile;
            QrEncoderParams encoderParams = byteSeg.encoders;
            // The byte count depends on the segment's charset. Two characters can encode to more
            // than two bytes in a multibyte charset, so the character length alone would
            // undercount the bits.
            return byteSeg.text.substring(this.offset, this.offset + this.length).getBytes(encoderParams.charsetEncoders[this.charsetIndex].charset()).length;
        }
        return this.length;
    }

    /**
     * 返回可读的段落描述（如 "BYTE(Hello)"），用于调试和日志。
     *
     * ECI 模式：显示字符集名称（如 "UTF-8"）。
     * 其他模式：显示段落原始内容（非可打印 ASCII 字符显示为 '.'）。
     */
    @Override
    public final String toString() {
        StringBuilder b = new StringBuilder();
        b.append(this.mode).append('(');
        // ECI segments have length 0, so the charset name is shown in place of their empty text.
        if (this.mode == QrMode.ECI) {
            b.append(((SegmentEncoder) owner.storageFile).encoders.charsetEncoders[this.charsetIndex].charset().displayName());
        } else {
            String substring = ((SegmentEncoder) owner.storageFile).text.substring(this.offset, this.offset + this.length);
            StringBuilder sb2 = new StringBuilder();
            for (int i = 0; i < substring.length(); i++) {
                // Characters outside ' '..'~' print as '.', so control and non-ASCII characters
                // never reach log output as they are.
                if (substring.charAt(i) < ' ' || substring.charAt(i) > '~') {
                    sb2.append('.');
                } else {
                    sb2.append(substring.charAt(i));
                }
            }
            b.append(sb2.toString());
        }
        b.append(')');
        return b.toString();
    }
}
