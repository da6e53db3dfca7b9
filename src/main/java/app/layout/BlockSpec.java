/*
 * Fixed table of 30 block specifications, each with sizes, an error-correction layout and a total
 * codeword count derived from that layout at construction. An EcBlocks gives the error-correction
 * codewords per block and one or two BlockGroups. Each BlockGroup is a count of blocks sharing one
 * data codeword count. Ids 1 to 24 have equal width and height, ids 25 to 30 unequal ones.
 */
package app.layout;

public final class BlockSpec {

	/**
	 * Ids run from 1 in order, so the spec with id n sits at index n - 1; only id 24 has two block
	 * groups.
	 */
	public static final BlockSpec[] SPECS = new BlockSpec[] {
			new BlockSpec(1, 10, 10, 8, 8, new EcBlocks(5, new BlockGroup(1, 3))),
			new BlockSpec(2, 12, 12, 10, 10, new EcBlocks(7, new BlockGroup(1, 5))),
			new BlockSpec(3, 14, 14, 12, 12, new EcBlocks(10, new BlockGroup(1, 8))),
			new BlockSpec(4, 16, 16, 14, 14, new EcBlocks(12, new BlockGroup(1, 12))),
			new BlockSpec(5, 18, 18, 16, 16, new EcBlocks(14, new BlockGroup(1, 18))),
			new BlockSpec(6, 20, 20, 18, 18, new EcBlocks(18, new BlockGroup(1, 22))),
			new BlockSpec(7, 22, 22, 20, 20, new EcBlocks(20, new BlockGroup(1, 30))),
			new BlockSpec(8, 24, 24, 22, 22, new EcBlocks(24, new BlockGroup(1, 36))),
			new BlockSpec(9, 26, 26, 24, 24, new EcBlocks(28, new BlockGroup(1, 44))),
			new BlockSpec(10, 32, 32, 14, 14, new EcBlocks(36, new BlockGroup(1, 62))),
			new BlockSpec(11, 36, 36, 16, 16, new EcBlocks(42, new BlockGroup(1, 86))),
			new BlockSpec(12, 40, 40, 18, 18, new EcBlocks(48, new BlockGroup(1, 114))),
			new BlockSpec(13, 44, 44, 20, 20, new EcBlocks(56, new BlockGroup(1, 144))),
			new BlockSpec(14, 48, 48, 22, 22, new EcBlocks(68, new BlockGroup(1, 174))),
			new BlockSpec(15, 52, 52, 24, 24, new EcBlocks(42, new BlockGroup(2, 102))),
			new BlockSpec(16, 64, 64, 14, 14, new EcBlocks(56, new BlockGroup(2, 140))),
			new BlockSpec(17, 72, 72, 16, 16, new EcBlocks(36, new BlockGroup(4, 92))),
			new BlockSpec(18, 80, 80, 18, 18, new EcBlocks(48, new BlockGroup(4, 114))),
			new BlockSpec(19, 88, 88, 20, 20, new EcBlocks(56, new BlockGroup(4, 144))),
			new BlockSpec(20, 96, 96, 22, 22, new EcBlocks(68, new BlockGroup(4, 174))),
			new BlockSpec(21, 104, 104, 24, 24, new EcBlocks(56, new BlockGroup(6, 136))),
			new BlockSpec(22, 120, 120, 18, 18, new EcBlocks(68, new BlockGroup(6, 175))),
			new BlockSpec(23, 132, 132, 20, 20, new EcBlocks(62, new BlockGroup(8, 163))),
			new BlockSpec(24, 144, 144, 22, 22, new EcBlocks(62, new BlockGroup(8, 156),
					new BlockGroup(2, 155))),
			new BlockSpec(25, 8, 18, 6, 16, new EcBlocks(7, new BlockGroup(1, 5))),
			new BlockSpec(26, 8, 32, 6, 14, new EcBlocks(11, new BlockGroup(1, 10))),
			new BlockSpec(27, 12, 26, 10, 24, new EcBlocks(14, new BlockGroup(1, 16))),
			new BlockSpec(28, 12, 36, 10, 16, new EcBlocks(18, new BlockGroup(1, 22))),
			new BlockSpec(29, 16, 36, 14, 16, new EcBlocks(24, new BlockGroup(1, 32))),
			new BlockSpec(30, 16, 48, 14, 22, new EcBlocks(28, new BlockGroup(1, 49)))
	};

	public final int id;
	public final int width;
	public final int height;
	public final int dataWidth;
	public final int dataHeight;
	public final EcBlocks ecBlocks;
	public final int totalCodewords;

	public BlockSpec(int id, int width, int height, int dataWidth, int dataHeight,
					  EcBlocks ecBlocks) {
		this.id = id;
		this.width = width;
		this.height = height;
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.ecBlocks = ecBlocks;

		// Calculate the total number of codewords
		int total = 0;
		// Each block holds its data codewords plus the error-correction codewords. Id 1 gives (3 +
		// 5) × 1 = 8. Id 24 gives (156 + 62) × 8 + (155 + 62) × 2 = 1744 + 434 = 2178.
		int ecCodewords = ecBlocks.ecCodewordsPerBlock;
		BlockGroup[] groups = ecBlocks.blocks;
		for (BlockGroup group : groups) {
			total += (group.dataCodewords + ecCodewords) * group.count;
		}
		this.totalCodewords = total;
	}

	@Override
	public String toString() {
		// A spec prints as its id alone, e.g. "24".
		return String.valueOf(id);
	}

	/**
	 * <p>Error-correction codewords per block and the block groups that share them.</p>
	 */
	public static final class EcBlocks {

		/**
		 * Applies to every block in every group of the spec.
		 */
		public final int ecCodewordsPerBlock;
		public final BlockGroup[] blocks;

		/**
		 * Single-group layout, used by every entry except id 24.
		 */
		public EcBlocks(int ecCodewordsPerBlock, BlockGroup blocks) {
			this.ecCodewordsPerBlock = ecCodewordsPerBlock;
			this.blocks = new BlockGroup[] { blocks };
		}

		/**
		 * Two-group layout, used by id 24.
		 */
		public EcBlocks(int ecCodewordsPerBlock, BlockGroup blocks1, BlockGroup blocks2) {
			this.ecCodewordsPerBlock = ecCodewordsPerBlock;
			this.blocks = new BlockGroup[] { blocks1, blocks2 };
		}
	}

	/**
	 * <p>Number of blocks in a group and the data codewords in each of them.</p>
	 */
	public static final class BlockGroup {

		public final int count;
		public final int dataCodewords;

		public BlockGroup(int count, int dataCodewords) {
			this.count = count;
			this.dataCodewords = dataCodewords;
		}
	}
}
