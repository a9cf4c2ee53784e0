/*
 * Checks the three number formats, chiefly rounding to three significant digits and the carry into
 * the next suffix or exponent once rounding reaches 1000.
 */
package io.github.ralnovex.ae2modularcells.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class NumberDisplayModeTest {
    @Test
    void numbersRoundToThreeDigitsAndCarryIntoTheNextSuffixOrExponent() {
        // 999_499 rounds to 999k, but 999_500 carries into 1M; 9_995 in scientific and 999_500 in
        // engineering carry the same way.
        assertEquals(List.of("999", "-1.5k", "999k", "1M", "9.22E"),
                Stream.of(999L, -1500L, 999_499L, 999_500L, Long.MAX_VALUE)
                        .map(NumberDisplayMode.LETTERS::format).toList());
        assertEquals(List.of("1E3", "1.23E7", "9.99E3", "1E4"),
                Stream.of(1000L, 12_345_678L, 9_994L, 9_995L).map(NumberDisplayMode.SCIENTIFIC::format).toList());
        assertEquals(List.of("12.3E6", "999E3", "1E6"),
                Stream.of(12_345_678L, 999_499L, 999_500L).map(NumberDisplayMode.ENGINEERING::format).toList());
    }
}
