package util.mapping

class ListMapper(
        private val mapper: Mapper<Any?, Any?>
) : Mapper<Any, Any> {

    override fun map(input: Any): Any {
        // Throws ClassCastException when the input is not a List.
        val list = input as List<*>
        return mapList(list)
    }

    fun mapList(list: List<*>): List<Any?> {
        // Keeps the order and size of the list, and null elements are passed to the mapper.
        return list.map {
            mapper.map(it)
        }
    }
}
