/*
 * Lists district, city or bank choices for the onboarding form by name, with the name's first
 * character shown as a letter badge in place of an icon. A tap writes the item's id and name into
 * the matching field of the Onboard activity that context must be. OperatorListDialog.dialog is
 * then dismissed.
 */
package ui.operators

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rentetix.aeps.OnboardDetails.Onboard
import com.rentetix.aeps.R

class OperatorAdapter(var context: Context, var items: MutableList<OperatorItem>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.bank_list_item_layout, parent, false)
        return OperatorViewHolder(v)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as OperatorViewHolder
        val item = items!![position]
        // Both visibilities are set on every bind, so a recycled row never shows the icon.
        viewHolder.operatorIcon.visibility=View.GONE
        viewHolder.capitalLetter.visibility=View.VISIBLE
        // The name must not be empty, or substring throws. For "Pune" the badge reads "P".
        viewHolder.capitalLetter.text = item.name.substring(0, 1)
        viewHolder.operatorName.text = item.name
    }

    override fun getItemCount(): Int {
        return if (items != null) items!!.size else 0
    }

    inner class OperatorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var operatorIcon: ImageView = itemView.findViewById(R.id.imageview_operator_icon)
        var capitalLetter: TextView = itemView.findViewById(R.id.textview_capital_latter_operator)
        var operatorName: TextView = itemView.findViewById(R.id.textview_operator)

        init {
            itemView.setOnClickListener {
                // The position is looked up at click time, so it matches the row as it is
                // currently laid out.
                val item = items!![adapterPosition]
                // The item type tells which field of the onboarding form gets the selection
                if (item.type.equals("district", ignoreCase = true)) {
                    val activity=context as Onboard
                    activity.districtId = item.id
                    activity.binding.districtName.text = item.name
                    // Choosing a district also sets the state, taking stateId from the district
                    // item.
                    activity.stateId=item.stateId
                    println("state id "+activity.stateId)

                } else if (item.type.equals("city", ignoreCase = true)) {
                    val activity=context as Onboard
                    activity.cityId = item.id
                    activity.binding.cityName.text = item.name
                    // Choosing a city leaves stateId as the last district choice set it, and only
                    // logs it.
                    println("state id "+activity.stateId)


                } else if (item.type.equals("bank", ignoreCase = true)) {
                    val activity=context as Onboard
                    activity.bankId = item.id
                    activity.binding.bankName.text = item.name

                }
                // Runs for every tap, so an item of any other type only closes the dialog without
                // changing the form.
                OperatorListDialog.dialog.dismiss()
            }
        }
    }
}
