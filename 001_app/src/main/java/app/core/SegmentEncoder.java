/*
 * Chooses the cheapest way to split the text into QR segments, using dynamic programming over a
 * lattice indexed by string position, byte-mode encoder and mode slot. encode seeds the lattice at
 * position 0 and then expands positions in ascending order. visit adds forward edges for every
 * mode that can start at a position, and putEdge keeps only the cheapest edge per cell. The
 * cheapest cell in the final row is passed to AutomationManager along with this encoder and the
 * version.
 */
package app.core;

import java.nio.charset.Charset;

public final class SegmentEncoder {
  public final String text;
  public final boolean gs1;
  public final EncoderSet encoders;
  public final int flags;

  public SegmentEncoder(String text, Charset encoding, boolean gs1, int flags) {
    this.text = text;
    this.gs1 = gs1;
    // The number of charset encoders built here sets the second dimension of the lattice.
    encoders = new EncoderSet(text, encoding);
    this.flags = flags;
  }

  /**
   * text must be non-empty, because visit reads charAt(0) unconditionally, so an empty string
   * throws StringIndexOutOfBoundsException.
   */
  public final AutomationManager encode(QrVersion version) throws AppException {
    String string = text;
    int len = string.length();
    EncoderSet set = encoders;

    // Row i holds edges that end after i characters, and the four entries per encoder are the mode
    // slots assigned in putEdge.
    Edge[][][] edges = new Edge[len + 1][set.charsetEncoders.length][4];
    visit(version, edges, 0, null);

    // Edges only point forward, so every edge reaching row i is settled before row i is expanded;
    // row len only collects finished paths.
    for (int i = 1; i <= len; i++) {
      for (int j = 0; j < set.charsetEncoders.length; j++) {
        for (int k = 0; k < 4; k++) {
          Edge prev = edges[i][j][k];
          if (prev != null && i < len) {
            visit(version, edges, i, prev);
          }
        }
      }
    }

    int minCost = Integer.MAX_VALUE;
    int minLocX = -1, minLocY = -1;
    // The strict less-than keeps the first cell scanned when costs are equal.
    for (int i = 0; i < set.charsetEncoders.length; i++) {
      for (int j = 0; j < 4; j++) {
        Edge edge = edges[len][i][j];
        if (edge != null && edge.cost < minCost) {
          minCost = edge.cost;
          minLocX = i;
          minLocY = j;
        }
      }
    }

    if (minLocX < 0) {
      throw new AppException("Internal error: failed to encode \"" + string + "\"");
    }
    return new AutomationManager(this, version, edges[len][minLocX][minLocY]);
  }

  public final void visit(QrVersion version, Edge[][][] edges, int to, Edge prev) {
    QrMode mode;
    String string = text;
    EncoderSet set = encoders;
    int min = 0;
    int max = set.charsetEncoders.length;

    // A usable priority encoder is the only byte-mode encoder tried
    int earlyEnd = set.priorityIndex;
    // A negative priorityIndex disables the shortcut, and a rejecting priority encoder leaves the
    // full range.
    if (earlyEnd >= 0) {
      char ch = string.charAt(to);
      if (set.charsetEncoders[earlyEnd].canEncode(String.valueOf(ch))) {
        max = earlyEnd + 1;
        min = earlyEnd;
      }
    }

    for (int encoderId = min; encoderId < max; encoderId++) {
      char ch = string.charAt(to);
      if (set.charsetEncoders[encoderId].canEncode(String.valueOf(ch))) {
        mode = QrMode.BYTE;
        // Byte edges always span one character and record their encoder; the other modes always
        // use encoder index 0.
        putEdge(edges, to, new Edge(this, mode, to, encoderId, 1, prev, version));
      }
    }
    mode = QrMode.KANJI;
    char ch = string.charAt(to);
    if (canEncodeIn(mode, ch)) {
      putEdge(edges, to, new Edge(this, mode, to, 0, 1, prev, version));
    }
    int length = string.length();
    mode = QrMode.ALPHANUMERIC;
    ch = string.charAt(to);
    if (canEncodeIn(mode, ch)) {
      // Alphanumeric edges pair two characters when the next one also qualifies, so "AB" at
      // position 0 lands in row 2.
      int charLen = to + 1 < length && canEncodeIn(mode, string.charAt(to + 1)) ? 2 : 1;
      putEdge(edges, to, new Edge(this, mode, to, 0, charLen, prev, version));
    }
    mode = QrMode.NUMERIC;
    ch = string.charAt(to);
    if (!canEncodeIn(mode, ch)) {
      return;
    }
    // Numeric edges take up to three digits: for "1234", the edge from 0 lands in row 3, and
    // position 3 then starts a one-digit edge.
    int charLen = 1;
    if (to + 1 < length && canEncodeIn(mode, string.charAt(to + 1))) {
      charLen = 2;
      if (to + 2 < length && canEncodeIn(mode, string.charAt(to + 2))) {
        charLen = 3;
      }
    }
    putEdge(edges, to, new Edge(this, mode, to, 0, charLen, prev, version));
  }

  public static boolean canEncodeIn(QrMode mode, char chr) {
    int ord = mode.ordinal();
    // Dispatch is by ordinal: 1 accepts ASCII digits, 2 uses alphanumericTable, 4 accepts
    // anything, 6 uses isDoubleByteKanji, and any other ordinal rejects.
    if (ord != 1) {
      if (ord != 2) {
        if (ord != 4) {
          if (ord != 6) return false;
          return QrEncoderTables.isDoubleByteKanji(String.valueOf(chr));
        }
        return true;
      }
      // Only characters below '`' are looked up; anything higher is treated as -1, meaning
      // unsupported.
      int alphanumericCode = chr < '`' ? QrEncoderTables.alphanumericTable[chr] : -1;
      return alphanumericCode != -1;
    }
    return chr >= '0' && chr <= '9';
  }

  public static void putEdge(Edge[][][] edges, int offset, Edge edge) {
    // The edge is stored in the row where it ends, offset plus its character length.
    Edge[] byteEdges = edges[offset + edge.characterLength][edge.encoderIndex];
    QrMode mode = edge.mode;
    int modeIdx = 0;
    // Ordinal 2 maps to slot 1, ordinal 1 to slot 2, ordinal 4 to slot 3, and ordinal 6 or a null
    // mode to slot 0; any other mode throws.
    if (mode != null) {
      int o = mode.ordinal();
      if (o != 1) {
        if (o != 2) {
          if (o != 4) {
            if (o != 6) {
              throw new IllegalStateException("Illegal mode " + mode);
            }
          } else {
            modeIdx = 3;
          }
        } else {
          modeIdx = 1;
        }
      } else {
        modeIdx = 2;
      }
    }

    Edge prev = byteEdges[modeIdx];
    // Only a strictly lower cost replaces the stored edge, so on a tie the earlier edge stays.
    if (prev == null || prev.cost > edge.cost) {
      byteEdges[modeIdx] = edge;
    }
  }

  /**
   * 0 throws via minusOne; 1 gives version 9, 2 gives 26, and anything else gives 40, for example
   * 3 becomes index 2 and then 40.
   */
  public static QrVersion versionFor(int number) {
    int idx = UiUtils.minusOne(number);
    if (idx == 0) return QrVersion.forNumber(9);
    if (idx != 1) return QrVersion.forNumber(40);
    return QrVersion.forNumber(26);
  }
}
