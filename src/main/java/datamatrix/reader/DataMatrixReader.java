/*
 * Finds and decodes a Data Matrix symbol in a binarized image and returns its text, raw bytes,
 * corner points and any byte-segment or error-correction metadata. With the PURE_BARCODE hint, the
 * image is taken to contain only the symbol: the module size is measured from the top-left dark
 * run and the centre of each module is sampled. Otherwise FinderSampler supplies four corners, and
 * the two sides that sort first under DistanceComparator give the L-shaped finder and its shared
 * corner. The fourth corner is then adjusted and the grid is resampled. Both paths hand a
 * module-per-bit BitMatrix to the shared ZXing Decoder.
 */
package datamatrix.reader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.zxing.datamatrix.decoder.Decoder;

import detect.FinderSampler;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import com.google.zxing.BinaryBitmap;

/**
 * This implementation can detect and decode Data Matrix codes in an image.
 *
 */
public final class DataMatrixReader implements Reader {

    /**
     * One Decoder is reused for every decode call on this reader.
     */
    public final Decoder decoder = new Decoder();

    /**
     * Reported as the result points on the pure-barcode path, which does not locate corners.
     */
    public static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    /**
     * Locates and decodes a Data Matrix code in an image.
     *
     * @return the decoded result
     * @throws NotFoundException if a Data Matrix code cannot be found
     * @throws FormatException   if a Data Matrix code cannot be decoded
     * @throws ChecksumException if error correction fails
     */
    @Override
    public Result decode(BinaryBitmap image)
            throws ChecksumException, FormatException, NotFoundException {
        // Null hints send the image through the corner-detection path.
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws ChecksumException, FormatException, NotFoundException {

        DecoderResult decoderResult;
        ResultPoint[] points;
        // Only the presence of the key matters; its value is never read.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix bits = image.getBlackMatrix();
            // Each array holds the [x, y] of the extreme set bit, or is null when the matrix has
            // no set bit.
            int[] topLeft = bits.getTopLeftOnBit();
            int[] bottomRight = bits.getBottomRightOnBit();
            if (topLeft == null || bottomRight == null) {
                throw NotFoundException.getNotFoundInstance();
            }
            // Throws NotFoundException when the dark run from the top-left pixel reaches the right
            // edge of the image.
            int moduleSize = moduleSize(topLeft, bits);

            int top = topLeft[1];
            int bottom = bottomRight[1];
            int left = topLeft[0];
            int right = bottomRight[0];

            // Integer division truncates. For example, left 10, right 109 and module size 10 give
            // 100 / 10 = 10 columns.
            int matrixWidth = (right - left + 1) / moduleSize;
            int matrixHeight = (bottom - top + 1) / moduleSize;
            // Zero means the bounding box is narrower or shorter than one module.
            if (matrixWidth <= 0 || matrixHeight <= 0) {
                throw NotFoundException.getNotFoundInstance();
            }
            // Push in the border by half the module width so that sampling starts
            // in the middle of each module.
            int nudge = moduleSize / 2;
            // Only top and left move. With module size 10 the nudge is 5, so sampling uses x =
            // left + 5, left + 15, and so on.
            top += nudge;
            left += nudge;

            // Now just read off the bits
            BitMatrix bitsOnly = new BitMatrix(matrixWidth, matrixHeight);
            for (int y = 0; y < matrixHeight; y++) {
                int iOffset = top + y * moduleSize;
                for (int x = 0; x < matrixWidth; x++) {
                    // Each module is read from one pixel at its centre, with no averaging of
                    // neighbours.
                    if (bits.get(left + x * moduleSize, iOffset)) {
                        bitsOnly.set(x, y);
                    }
                }
            }
            decoderResult = decoder.decode(bitsOnly);
            points = NO_POINTS;
        } else {
            FinderSampler detector = new FinderSampler(image.getBlackMatrix());
            // Traced as sides A-B, A-C, B-D and C-D, so A and D are opposite corners, as are B and
            // C.
            ResultPoint[] cornerPoints = detector.rectangleDetector.detect();
            ResultPoint pointA = cornerPoints[0];
            ResultPoint pointB = cornerPoints[1];
            ResultPoint pointC = cornerPoints[2];
            ResultPoint pointD = cornerPoints[3];

            ArrayList<FinderSampler.LineTransition> transitions = new ArrayList<FinderSampler.LineTransition>(4);
            transitions.add(detector.traceTransitions(pointA, pointB));
            transitions.add(detector.traceTransitions(pointA, pointC));
            transitions.add(detector.traceTransitions(pointB, pointD));
            transitions.add(detector.traceTransitions(pointC, pointD));
            // Only the first two entries after sorting are used below.
            Collections.sort(transitions, new FinderSampler.DistanceComparator());

            FinderSampler.LineTransition lineTransitionZero = transitions.get(0);
            FinderSampler.LineTransition lineTransitionOne = transitions.get(1);

            // Counts how often each endpoint appears. For sides A-B and A-C, the map becomes A:2,
            // B:1, C:1.
            Map<ResultPoint, Integer> pointCount = new HashMap<ResultPoint, Integer>();
            FinderSampler.increment(pointCount, lineTransitionZero.from);
            FinderSampler.increment(pointCount, lineTransitionZero.to);
            FinderSampler.increment(pointCount, lineTransitionOne.from);
            FinderSampler.increment(pointCount, lineTransitionOne.to);

            ResultPoint maybeTopLeft = null;
            ResultPoint bottomLeft = null;
            ResultPoint maybeBottomRight = null;
            // HashMap order is arbitrary, so the two single-count points may land in either
            // variable; orderBestPatterns settles their roles later.
            for (Map.Entry<ResultPoint, Integer> entry : pointCount.entrySet()) {
                ResultPoint item = entry.getKey();
                if (entry.getValue() == 2) {
                    bottomLeft = item; // the corner shared by the two shortest sides
                } else {
                    // Otherwise just assign the remaining two arbitrarily
                    if (maybeTopLeft == null) {
                        maybeTopLeft = item;
                    } else {
                        maybeBottomRight = item;
                    }
                }
            }

            // This fails when the two sides share no corner. Then all four points count once,
            // bottomLeft stays null and the extra points overwrite maybeBottomRight.
            if (maybeTopLeft == null || bottomLeft == null || maybeBottomRight == null) {
                throw NotFoundException.getNotFoundInstance();
            }

            ResultPoint[] corners = {maybeTopLeft, bottomLeft, maybeBottomRight};
            // Reorders the three points so the indexes below hold the bottom-right, bottom-left and
            // top-left roles.
            ResultPoint.orderBestPatterns(corners);

            ResultPoint bottomRight = corners[0];
            bottomLeft = corners[1];
            ResultPoint topLeft = corners[2];

            ResultPoint maybeTopRight;
            // pointCount holds only the endpoints of the two finder sides, so the first of A to D
            // not found there is taken as the corner opposite bottom-left, with D as the fallback.
            if (!pointCount.containsKey(pointA)) {
                maybeTopRight = pointA;
            } else if (!pointCount.containsKey(pointB)) {
                maybeTopRight = pointB;
            } else if (!pointCount.containsKey(pointC)) {
                maybeTopRight = pointC;
            } else {
                maybeTopRight = pointD;
            }

            // Transition counts along the top and right edges estimate how many modules each side
            // has.
            int dimensionTop = detector.traceTransitions(topLeft, maybeTopRight).count;
            int dimensionRight = detector.traceTransitions(bottomRight, maybeTopRight).count;
            // The count is rounded up to even and then 2 is added, keeping the dimension even as
            // Data Matrix sizes are. For example, 13 becomes 14 and then 16.
            if ((dimensionTop & 1) == 1) {
                dimensionTop++;
            }
            dimensionTop += 2;
            if ((dimensionRight & 1) == 1) {
                dimensionRight++;
            }
            dimensionRight += 2;

            BitMatrix bits;
            ResultPoint topRight;
            BitMatrix sampledBits;
            int dimensionX;
            int dimensionY;
            // Sides within a 7:4 ratio of each other are sampled as a square
            if (4 * dimensionTop < 7 * dimensionRight && 4
                    * dimensionRight < 7 * dimensionTop) {
                // corr is one module's length in pixels. A bottom edge of 160 pixels over 16
                // modules gives 10.
                int dimension = Math.min(dimensionRight, dimensionTop);
                float corr = FinderSampler.distance(bottomLeft, bottomRight) / (float) dimension;
                int normTop = FinderSampler.distance(topLeft, maybeTopRight);
                // dx and dy form a unit vector along the top edge. c1 pushes the top-right guess
                // one module further out along that edge; c2 does the same along the right edge.
                float dx = (maybeTopRight.getX() - topLeft.getX()) / normTop;
                float dy = (maybeTopRight.getY() - topLeft.getY()) / normTop;
                ResultPoint c1 = new ResultPoint(maybeTopRight.getX() + corr * dx, maybeTopRight.getY() + corr * dy);
                float corr1 = FinderSampler.distance(bottomLeft, topLeft) / (float) dimension;
                int normRight = FinderSampler.distance(bottomRight, maybeTopRight);
                dx = (maybeTopRight.getX() - bottomRight.getX()) / normRight;
                dy = (maybeTopRight.getY() - bottomRight.getY()) / normRight;
                ResultPoint c2 = new ResultPoint(maybeTopRight.getX() + corr1 * dx, maybeTopRight.getY() + corr1 * dy);
                // If neither candidate lies inside the image, the guess is kept unchanged. If only
                // one lies inside, that one is used.
                if (!detector.isInside(c1)) {
                    if (!detector.isInside(c2)) {
                        c2 = null;
                    }
                } else {
                    if (detector.isInside(c2)) {
                        // keep the candidate whose two sides differ the least
                        int l1 = Math.abs(detector.traceTransitions(topLeft, c1).count
                                - detector.traceTransitions(bottomRight, c1).count);
                        int l2 = Math.abs(detector.traceTransitions(topLeft, c2).count
                                - detector.traceTransitions(bottomRight, c2).count);
                        if (l1 <= l2) {
                            c2 = c1;
                        }
                    } else {
                        c2 = c1;
                    }
                }
                if (c2 != null) {
                    maybeTopRight = c2;
                }

                // The larger side count plus one, rounded up to even. For example, counts 13 and
                // 14 give 15, which becomes 16.
                int dimensionCorrected = Math.max(detector.traceTransitions(topLeft, maybeTopRight).count, detector.traceTransitions(bottomRight, maybeTopRight).count) + 1;
                if ((dimensionCorrected & 1) == 1) {
                    dimensionCorrected++;
                }
                dimensionX = dimensionY = dimensionCorrected;
                bits = detector.bitMatrix;
            } else {
                // Each side's module length here uses its own dimension, because the sides differ.
                float corr = FinderSampler.distance(bottomLeft, bottomRight) / (float) dimensionTop;
                int normTop = FinderSampler.distance(topLeft, maybeTopRight);
                float dx = (maybeTopRight.getX() - topLeft.getX()) / normTop;
                float dy = (maybeTopRight.getY() - topLeft.getY()) / normTop;
                ResultPoint c1 = new ResultPoint(maybeTopRight.getX() + corr * dx, maybeTopRight.getY() + corr * dy);
                // The right side's step is scaled by dimensionRight, just as the top side's step
                // above is scaled by dimensionTop.
                float corr1 = FinderSampler.distance(bottomLeft, topLeft) / (float) dimensionRight;
                int normRight = FinderSampler.distance(bottomRight, maybeTopRight);
                dx = (maybeTopRight.getX() - bottomRight.getX()) / normRight;
                dy = (maybeTopRight.getY() - bottomRight.getY()) / normRight;
                ResultPoint c2 = new ResultPoint(maybeTopRight.getX() + corr1 * dx, maybeTopRight.getY() + corr1 * dy);
                if (!detector.isInside(c1)) {
                    if (!detector.isInside(c2)) {
                        c2 = null;
                    }
                } else {
                    if (detector.isInside(c2)) {
                        // keep the candidate closest to the expected dimensions
                        int l1 = Math.abs(dimensionTop - detector.traceTransitions(topLeft, c1).count)
                                + Math.abs(dimensionRight - detector.traceTransitions(bottomRight, c1).count);
                        int l2 = Math.abs(dimensionTop - detector.traceTransitions(topLeft, c2).count)
                                + Math.abs(dimensionRight - detector.traceTransitions(bottomRight, c2).count);
                        if (l1 <= l2) {
                            c2 = c1;
                        }
                    } else {
                        c2 = c1;
                    }
                }
                if (c2 != null) {
                    maybeTopRight = c2;
                }
                // Recalculate dimensions after adjusting the top right point
                dimensionTop = detector.traceTransitions(topLeft, maybeTopRight).count;
                dimensionRight = detector.traceTransitions(bottomRight, maybeTopRight).count;
                // The counts are rounded up to even but, unlike the first estimate, 2 is not
                // added.
                if ((dimensionTop & 1) == 1) {
                    dimensionTop++;
                }
                if ((dimensionRight & 1) == 1) {
                    dimensionRight++;
                }
                dimensionX = dimensionTop;
                dimensionY = dimensionRight;
                bits = detector.bitMatrix;
            }
            topRight = maybeTopRight;
            // Maps the quadrilateral onto a grid of dimensionX by dimensionY modules, one bit per
            // module.
            sampledBits = FinderSampler.sampleGrid(bits, topLeft,
                    bottomLeft, bottomRight, maybeTopRight, dimensionX, dimensionY);
            // Corners are reported as top-left, bottom-left, bottom-right, top-right, matching the
            // argument order passed to sampleGrid.
            points = new ResultPoint[]{topLeft, bottomLeft, bottomRight, topRight};
            // The decoder may throw FormatException or ChecksumException, which propagate to the
            // caller.
            decoderResult = decoder.decode(sampledBits);
        }

        Result result = new Result(
                decoderResult.getText(),
                decoderResult.getRawBytes(),
                points,
                BarcodeFormat.DATA_MATRIX);
        // Metadata is attached only when the decoder produced it.
        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    /**
     * This class keeps no per-decode fields, so there is nothing to clear.
     */
    @Override
    public void reset() {

    }

    /**
     * Walks right from the top-left dark pixel to the first light pixel. For example, a start at x
     * = 10 and the first light pixel at 18 give a size of 8.
     */
    private static int moduleSize(int[] leftTopBlack, BitMatrix image) throws NotFoundException {
        int width = image.getWidth();
        int x = leftTopBlack[0];
        int y = leftTopBlack[1];
        while (x < width && image.get(x, y)) {
            x++;
        }
        // A run that reaches the image edge leaves no module boundary to measure, so the image is
        // rejected.
        if (x == width) {
            throw NotFoundException.getNotFoundInstance();
        }

        int moduleSize = x - leftTopBlack[0];
        if (moduleSize == 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        return moduleSize;
    }
}
