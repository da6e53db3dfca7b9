package detect;

import barcode.BarcodeException;
import barcode.Point;

import helper.MathHelper;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

import matrix.BitGrid;
import matrix.QuadTransform;
import matrix.Resampler;

import region.RectangleFinder;

/**
 * Finds the rectangular region of a barcode in a bit grid, samples it onto a module grid and
 * measures lines between candidate points.
 */
public final class FinderSampler {

    /** Orders line transitions by their number of color changes. */
    @SuppressWarnings("serial")
    public static final class DistanceComparator implements Serializable, Comparator<LineTransition> {
        public int compare(LineTransition lhs, LineTransition rhs) {
            // Sorts in ascending order of color changes, so the cleanest line comes first.
            return lhs.count - rhs.count;
        }
    }

    public static final class LineTransition {
        public final Point from;
        public final Point to;
        public final int count;

        public LineTransition(Point from, Point to, int count) {
            this.from = from;
            this.to = to;
            this.count = count;
        }

        public String toString() {
            return this.from + "/" + this.to + '/' + this.count;
        }
    }

    public final BitGrid bitMatrix;
    public final RectangleFinder detector;

    public FinderSampler(BitGrid image) throws BarcodeException {
        this.bitMatrix = image;
        this.detector = new RectangleFinder(image, 10, image.width / 2, image.height / 2);
    }

    public static int distance(Point start, Point end) {
        return MathHelper.round(MathHelper.distance(start.x, start.y, end.x, end.y));
    }

    /**
     * Each module center maps to a grid cell. With a dimension of 21, the centers run from 0.5 to
     * 20.5. The image corners are given in the order 1, 4, 3, 2 against the grid's clockwise
     * corners.
     */
    public static BitGrid sampleGrid(BitGrid image, Point corner1, Point corner2, Point corner3, Point corner4, int dimensionX, int dimensionY) throws BarcodeException {
        Resampler sampler = Resampler.instance;
        float maxX = (float) dimensionX - 0.5F;
        float maxY = (float) dimensionY - 0.5F;
        return sampler.sample(image, dimensionX, dimensionY, QuadTransform.create(0.5F, 0.5F, maxX, 0.5F, maxX, maxY, 0.5F, maxY, corner1.x, corner1.y, corner4.x, corner4.y, corner3.x, corner3.y, corner2.x, corner2.y));
    }

    /**
     * x accepts 0, but y must be greater than 0, so a point on the top row counts as outside.
     */
    public final boolean isInside(Point point) {
        float x = point.x;
        if (x >= 0.0F && x < (float) this.bitMatrix.width) {
            float y = point.y;
            return y > 0.0F && y < (float) this.bitMatrix.height;
        } else {
            return false;
        }
    }

    /**
     * A missing key counts as 0, so the first call stores 1.
     */
    public static void increment(Map<Point, Integer> table, Point key) {
        Integer value = table.get(key);
        Object count = value;
        if (value == null) {
            count = 0;
        }
        table.put(key, 1 + (Integer) count);
    }

    /** Counts black/white changes along the line between two points (Bresenham walk). */
    public final LineTransition traceTransitions(Point from, Point to) {
        int fromX = (int) from.x;
        int fromY = (int) from.y;
        int toX = (int) to.x;
        int toY = (int) to.y;
        // Swapping the axes makes the walk step along the longer axis, one pixel per step, so no
        // pixel on the line is skipped.
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        if (steep) {
            int swap = fromY;
            fromY = fromX;
            fromX = swap;
            swap = toY;
            toY = toX;
            toX = swap;
        }

        int deltaX = Math.abs(toX - fromX);
        int deltaY = Math.abs(toY - fromY);
        // Starting the error at -deltaX/2 makes y step near the midpoint of each run. For example,
        // a line with deltaX 10 and deltaY 4 first steps y at x offset 2.
        int error = -deltaX / 2;
        int stepY = fromY < toY ? 1 : -1;
        int stepX = fromX < toX ? 1 : -1;
        boolean inBlack = this.bitMatrix.get(steep ? fromY : fromX, steep ? fromX : fromY);
        int transitions = 0;
        int x = fromX;
        int y = fromY;
        // The loop never reads the end pixel toX, so a change exactly at the end point is not
        // counted.
        for (; x != toX; x += stepX) {
            boolean isBlack = this.bitMatrix.get(steep ? y : x, steep ? x : y);
            if (isBlack != inBlack) {
                ++transitions;
                inBlack = isBlack;
            }
            error += deltaY;
            if (error > 0) {
                // This stops the walk before y passes the end row.
                if (y == toY) {
                    break;
                }
                y += stepY;
                error -= deltaX;
            }
        }

        return new LineTransition(from, to, transitions);
    }
}
