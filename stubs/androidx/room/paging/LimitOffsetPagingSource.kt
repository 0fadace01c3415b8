/** Stand-in for androidx.room:room-paging (not served): the class room-compiler's generated DAO code extends. */
package androidx.room.paging

import android.database.Cursor
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

abstract class LimitOffsetPagingSource<V : Any>(
    private val sourceQuery: RoomSQLiteQuery, private val db: RoomDatabase, vararg tables: String,
) : PagingSource<Int, V>() {
    private val observer = object : InvalidationTracker.Observer(arrayOf(*tables)) {
        override fun onInvalidated(tables: Set<String>) = invalidate()
    }
    init { db.invalidationTracker.addWeakObserver(observer) }

    protected abstract fun convertRows(cursor: Cursor): List<V>

    override fun getRefreshKey(state: PagingState<Int, V>) =
        state.anchorPosition?.let { maxOf(0, it - state.config.initialLoadSize / 2) }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, V> =
        withContext(db.queryExecutor.asCoroutineDispatcher()) {
            val key = params.key ?: 0 // key = position: append/refresh load [key, key+n), prepend loads [key-n, key)
            val limit = if (params is LoadParams.Prepend) minOf(key, params.loadSize) else params.loadSize
            val offset = if (params is LoadParams.Prepend) key - limit else key
            val q = RoomSQLiteQuery.acquire("SELECT * FROM ( ${sourceQuery.sql} ) LIMIT $limit OFFSET $offset", sourceQuery.argCount)
            q.copyArgumentsFrom(sourceQuery)
            val rows = try { db.query(q, null).use { convertRows(it) } } finally { q.release() }
            // Pages here carry no itemsBefore or itemsAfter, so there are no placeholders; Room's
            // class counts the rows first and fills in both.
            LoadResult.Page(rows, if (offset <= 0) null else offset, if (rows.size < limit) null else offset + rows.size)
        }
}
