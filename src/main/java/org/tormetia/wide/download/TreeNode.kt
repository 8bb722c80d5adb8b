/*
 * Builds a tree of path segments whose indexed leaves share one priority array, keeping each
 * node's checked flag in step with it. addPath creates missing children along the path and seeds
 * each leaf from its priority; setChecked pushes a flag down a subtree, writing DEFAULT or IGNORE
 * at each index, then recomputes every ancestor.
 */
package org.tormetia.wide.download

import kotlinx.coroutines.flow.MutableStateFlow
import org.libtorrent4j.Priority

class TreeNode(
    val name: String,
    var index: Int? = null,
    val priority: Array<Priority>,
    val parent: TreeNode? = null
) {
    val children: MutableMap<String, TreeNode> = mutableMapOf()
    val isChecked = MutableStateFlow(true)
    private fun findOrCreateChild(name: String): TreeNode {
        return children.getOrPut(name) {
            TreeNode(name, parent = this, priority = priority)
        }
    }

    fun addPath(pathParts: List<String>, index: Int) {
        if (pathParts.isEmpty())
            return

        val head = pathParts.first()
        val tail = pathParts.drop(1)

        if (tail.isEmpty()) {
            val leaf = findOrCreateChild(head)
            leaf.index = index
            // Only DEFAULT counts as checked, so any other priority becomes IGNORE once setChecked
            // writes it back.
            val checked = priority[index] == Priority.DEFAULT
            setChecked(checked, leaf)
        } else {
            val node = findOrCreateChild(head)
            node.addPath(tail, index)
        }
    }

    /**
     * Gives a parent's flag: true with no children, false when children differ, else their common
     * value, so one unchecked child unchecks the parent.
     */
    private fun allTrueOrAllFalse(values: Collection<TreeNode>): Boolean {
        if (values.isEmpty()) {
            return true
        }

        val first = values.first()
        for (v in values) {
            if (v.isChecked.value != first.isChecked.value) {
                return false
            }
        }

        // All values are the same, return the value of one of them
        return first.isChecked.value
    }

    fun setChecked(checkedFlag: Boolean, node: TreeNode) {
        node.isChecked.value = checkedFlag
        node.index?.let { priority[it] = if (checkedFlag) Priority.DEFAULT else Priority.IGNORE }
        node.children.values.forEach {
            setChecked(checkedFlag, it)
        }
        setCheckedParent(node)
    }

    private fun setCheckedParent(node: TreeNode) {
        node.parent?.let {
            it.isChecked.value = allTrueOrAllFalse(it.children.values)
            setCheckedParent(it)
        }
    }
}
