package io.github.ralnovex.ae2modularcells.common;

/**
 * The ten built-in storage component tiers, each with an item id suffix and a base capacity.
 * Sizes are binary (1k = 1024).
 */
public enum StorageComponentTier {
    /**
     * Declaration order sets the order of each catalog series, and each step multiplies capacity
     * by 4. Ids ending in k or m decide which interface source takes the tier.
     */
    STORAGE_1K("1k", 1024L),
    STORAGE_4K("4k", 4_096L),
    STORAGE_16K("16k", 16_384L),
    STORAGE_64K("64k", 65_536L),
    STORAGE_256K("256k", 262_144L),
    STORAGE_1M("1m", 1_048_576L),
    STORAGE_4M("4m", 4_194_304L),
    STORAGE_16M("16m", 16_777_216L),
    STORAGE_64M("64m", 67_108_864L),
    /**
     * 256m is 2^28, which fits easily in a long.
     */
    STORAGE_256M("256m", 268_435_456L);

    private final String id;
    private final long capacity;

    StorageComponentTier(String id, long capacity) {
        this.id = id;
        this.capacity = capacity;
    }

    public String id() {
        return id;
    }

    public long capacity() {
        return capacity;
    }
}
