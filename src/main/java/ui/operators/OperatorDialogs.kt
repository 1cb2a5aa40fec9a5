/*
 * Each OperatorDialogs instance registers itself in OperatorListDialog when its view is created,
 * so OperatorAdapter can close it. It then reads the list matching its "type" argument from a raw
 * JSON resource. Only one picker is tracked at a time: opening another replaces the reference.
 */
package ui.operators

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentetix.aeps.R
import org.json.JSONObject

/** The open picker list, which OperatorAdapter closes after a tap. */
object OperatorListDialog {
    /**
     * Set in onCreateView, so reading it before any picker has shown its view throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: DialogFragment
}

/** Lists the districts, cities or banks (argument "type") shipped in res/raw/onboard_lists.json. */
class OperatorDialogs : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        OperatorListDialog.dialog = this
        // requireArguments throws if no arguments were set. A missing "type" becomes "", for which
        // getJSONArray below throws.
        val type = requireArguments().getString("type", "")
        val view = inflater.inflate(R.layout.dialog_operator_list, container, false)
        view.findViewById<TextView>(R.id.textview_title).text = "Select $type"
        val recyclerview_operators = view.findViewById<RecyclerView>(R.id.recyclerview_operators)
        recyclerview_operators.layoutManager = LinearLayoutManager(requireContext())
        // The resource is read again each time a view is created, because mGetItems runs on every
        // call.
        recyclerview_operators.adapter = OperatorAdapter(requireActivity(), mGetItems(type))
        return view
    }

    private fun mGetItems(type: String): MutableList<OperatorItem> {
        val text = resources.openRawResource(R.raw.onboard_lists).bufferedReader().use { it.readText() }
        // The type is both the title text and the key of the JSON array. getJSONArray throws if
        // that key is absent.
        val array = JSONObject(text).getJSONArray(type)
        val items = ArrayList<OperatorItem>()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            // id and name are required, and getString throws if either is absent. state_id is
            // optional and becomes "" when missing.
            items.add(OperatorItem(item.getString("id"), item.getString("name"), type, item.optString("state_id")))
        }
        return items
    }
}
