/*
 * Records a unit's spawn position, count, kind and direction. As a side effect of construction, it
 * hands an 18-entry table of two-byte frame offsets to SpriteLayer, followed by a second table
 * when variant is 1.
 */
package unnamed;

/**
 * Spawn descriptor; constructing one also loads frame offsets into {@link SpriteLayer}.
 */
public final class UnitSetup {

	public int coordX;
	public int coordY;
	public int count;
	public byte kind;
	public byte state;
	public byte direction;
	public byte variant;

	public UnitSetup(SpriteLayer layer, int coordX, int coordY, int count,
			byte kind, byte state, byte direction, byte variant) {
		this.coordX = coordX; this.coordY = coordY; this.count = count;
		// The state argument is ignored and state always starts at 0; variant is never stored, so
		// that field stays 0.
		this.kind = kind; this.state = 0; this.direction = direction;
		byte[][] baseOffsets = new byte[][] {
			new byte[] { 0,  -3 }, new byte[] { 2, -10 }, new byte[] { 3, -16 },
			new byte[] { 4, -20 }, new byte[] { 5,   4 }, new byte[] { 6,   5 },
			new byte[] { 0,   5 }, new byte[] { 0,   5 }, new byte[] { 0,   5 },
			new byte[] { 0,   5 }, new byte[] { 0,   5 }, new byte[] { 0,   5 },
			new byte[] { 2,  -5 }, new byte[] { 2,  -5 }, new byte[] { 2,  -5 },
			new byte[] { 0,   5 }, new byte[] { 0,   5 }, new byte[] { 0,   5 }
		};
		byte[][] variantOffsets = new byte[][] {
			new byte[] { 0,  -2 }, new byte[] {  0, -3 }, new byte[] { 0,  -3 },
			new byte[] { 0,  -5 }, new byte[] {  0, -5 }, new byte[] { 0,  -5 },
			new byte[] { 0,  -5 }, new byte[] {  0, -5 }, new byte[] { 0,  -5 },
			new byte[] { 0,  -5 }, new byte[] {  0,  0 }, new byte[] { 0,   0 },
			new byte[] { 0,   0 }, new byte[] {  0,  0 }, new byte[] { 0,   0 },
			new byte[] { 0,   0 }, new byte[] {  0,  0 }, new byte[] { 0,   0 }
		};
		SpriteLayer.setFrameOffsets(baseOffsets);
		// Only variant 1 triggers the second call; any other value leaves the base table as the
		// last one passed.
		if (variant == 1) SpriteLayer.setFrameOffsets(variantOffsets);
	}
}
