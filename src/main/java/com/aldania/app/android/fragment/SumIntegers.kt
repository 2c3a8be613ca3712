package com.aldania.app.android.fragment

object SumIntegers : (Int, Int) -> Int {
    /**
     * Adds two integers together and returns the result.
     *
     * @param t1 The first integer operand.
     * @param t2 The second integer operand.
     * @return The sum of t1 and t2.
     */
    override fun invoke(t1: Int, t2: Int): Int {
        // Int addition wraps on overflow: Int.MAX_VALUE + 1 gives Int.MIN_VALUE.
        return t1 + t2
    }

}
