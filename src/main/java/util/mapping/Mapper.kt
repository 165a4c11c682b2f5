package util.mapping

interface Mapper<I, O> {

    /**
     * Turns one input into one output.
     */
    fun map(input: I): O
}
