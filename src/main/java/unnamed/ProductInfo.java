/*
 * Holds a product's name, code, tier and values; the constructor stores these four and ignores
 * header and count.
 */
package unnamed;

final class ProductInfo {
    public String name;
    public String code;
    public byte tier;
    public short[] values;

    public ProductInfo(DataTable header, byte count, String name, String code,
                        byte tier, short[] values) {
        this.name = name;
        this.code = code;
        this.tier = tier;
        this.values = values;
    }
}
