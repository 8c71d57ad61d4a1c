// Stand-in for Firebase Realtime Database (not served here): an in-memory tree shared by the process.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import com.google.gson.JsonElement

private val gson = Gson()

private fun segments(path: String) = path.split('/').filter { it.isNotEmpty() }

/** Plain form of a value as the tree keeps it: maps, lists, strings, numbers, booleans; null for nothing. */
private fun plain(v: Any?): Any? = when (v) {
    null, is String, is Number, is Boolean -> v
    is JsonElement -> fromJson(v)
    else -> fromJson(gson.toJsonTree(v))
}

private fun fromJson(e: JsonElement): Any? = when {
    e.isJsonObject -> e.asJsonObject.entrySet().mapNotNull { (k, x) -> fromJson(x)?.let { k to it } }
        .takeIf { it.isNotEmpty() }?.toMap(LinkedHashMap<String, Any?>())
    e.isJsonArray -> e.asJsonArray.map { fromJson(it) }.takeIf { it.isNotEmpty() }
    e.isJsonPrimitive -> e.asJsonPrimitive.let { if (it.isBoolean) it.asBoolean else if (it.isNumber) it.asNumber else it.asString }
    else -> null
}

private fun copy(n: Any?): Any? = when (n) {
    is Map<*, *> -> n.entries.associateTo(LinkedHashMap<String, Any?>()) { it.key as String to copy(it.value) }
    is List<*> -> n.map(::copy)
    else -> n
}

private fun childOf(n: Any?, path: List<String>): Any? = path.fold(n) { x, s -> (x as? Map<*, *>)?.get(s) }

class FirebaseDatabase private constructor() {
    private val root = linkedMapOf<String, Any?>(
        "Users" to linkedMapOf<String, Any?>("ADMIN_USER_ID_PLACEHOLDER" to linkedMapOf<String, Any?>("name" to "Admin")))

    val reference: DatabaseReference get() = DatabaseReference(this, emptyList())

    fun getReference(path: String) = DatabaseReference(this, segments(path))

    @Synchronized
    internal fun read(path: List<String>): Any? = copy(childOf(root, path)).takeUnless { it is Map<*, *> && it.isEmpty() }

    /** Writes an already plain value at path; null removes it, and parents left empty go too. */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    internal fun write(path: List<String>, value: Any?) {
        if (path.isEmpty()) { root.clear(); (value as? Map<String, Any?>)?.let(root::putAll); return }
        val parents = ArrayList<MutableMap<String, Any?>>()
        var node: MutableMap<String, Any?> = root
        for (seg in path.dropLast(1)) {
            parents += node
            val next = node[seg] as? MutableMap<String, Any?>
            node = next ?: if (value == null) return else linkedMapOf<String, Any?>().also { node[seg] = it }
        }
        if (value == null) node.remove(path.last()) else node[path.last()] = value
        for (i in parents.indices.reversed()) {
            if ((parents[i][path[i]] as Map<*, *>).isEmpty()) parents[i].remove(path[i]) else break
        }
    }

    companion object {
        private val instance = FirebaseDatabase()
        @JvmStatic fun getInstance() = instance
    }
}

class DatabaseReference internal constructor(private val db: FirebaseDatabase, private val path: List<String>) {
    fun child(path: String) = DatabaseReference(db, this.path + segments(path))

    fun setValue(value: Any?): Task<Void> {
        db.write(path, plain(value))
        return Tasks.forResult(null)
    }

    /** Each key is a path below this reference ("Users/abc"); all writes apply together. */
    fun updateChildren(update: Map<String, Any>): Task<Void> {
        // Firebase rejects an update where one key's path lies inside another's; this stub makes
        // no such check and writes the keys in map order.
        synchronized(db) { update.forEach { (k, v) -> db.write(path + segments(k), plain(v)) } }
        return Tasks.forResult(null)
    }

    /** The listener runs on the main thread after this returns, with the data as it is then. */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        // onCancelled is never called here, whereas Firebase calls it when the read is denied.
        Handler(Looper.getMainLooper()).post { listener.onDataChange(DataSnapshot(db.read(path))) }
    }

    override fun toString() = "/" + path.joinToString("/")
}

class DataSnapshot internal constructor(private val value: Any?) {
    /**
     * Values are mapped with Gson rather than Firebase's own class mapper, so Firebase annotations
     * such as PropertyName and Exclude have no effect here.
     */
    fun <T> getValue(valueType: Class<T>): T? = value?.let { gson.fromJson(gson.toJsonTree(it), valueType) }

    fun hasChild(path: String) = childOf(value, segments(path)) != null
}

class DatabaseError(val code: Int, val message: String) {
    override fun toString() = "DatabaseError: $message"
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}
