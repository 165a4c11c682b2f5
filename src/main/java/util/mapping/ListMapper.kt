/*
 * Applies a single-item Mapper to each list element in order and returns a new list of the same
 * size.
 */
package util.mapping

class ListMapper<I, O>(
        private val mapper: Mapper<I, O>
) : Mapper<List<I>, List<O>> {

    override fun map(input: List<I>): List<O> {
        return mapList(input)
    }

    fun mapList(list: List<I>): List<O> {
        return list.map {
            mapper.map(it)
        }
    }
}
