/*
 * Picks a uniform random Int in an inclusive range: for 1..4 it returns nextInt(4) + 1.
 */
package com.elvevex.fneclis

import java.util.Random

internal object RandomInRange : Function1<IntRange, Int> {
    override fun invoke(range: IntRange): Int =   Random().nextInt(range.endInclusive + 1 - range.start) + range.start

}
