/*
 * Shows one bar cell per date, with the bar filled in proportion to that day's total squeeze
 * seconds against the current daily goal. The constructor and updateValues store the dates, the
 * per-date totals, the history of targets and the current goal; onBindViewHolder then formats the
 * label, writes the duration text, sizes the fill from barContainerHeight and colours it using
 * targetFor. Cells are bound before layout, so onCreateViewHolder measures the bar container once
 * the cell is laid out and rebinds everything with the real height.
 */
package com.meltetix.kegel.HomeView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.meltetix.kegel.ConvenientExtensions.DailyGoalHelper
import com.meltetix.kegel.ConvenientExtensions.TimeUtilities
import com.meltetix.kegel.Models.DailyTarget
import com.meltetix.kegel.R
import java.text.SimpleDateFormat
import java.util.Date

///Displays the total squeeze duration of each given date as a bar
class ProgressRecyclerViewAdapter : RecyclerView.Adapter<ProgressRecyclerViewAdapter.ViewHolder> {

    private val mContext: Context?
    private var dates: List<Date>
    /**
     * Totals are looked up by the exact Date objects held in dates, so a date with no entry shows
     * as zero.
     */
    private var squeezeTimes = mutableMapOf<Date, Int>()
    /**
     * targetFor scans this list front to back and stops at the first later entry, so it must be
     * sorted by ascending date.
     */
    private var targets : List<DailyTarget>
    /**
     * Serves as the divisor for every bar's height; the constructor replaces this default with the
     * stored goal.
     */
    var currentDailyTargetSeconds = 180
    private val dailyGoalHelper : DailyGoalHelper
    /**
     * Used as the pixel height of a full bar until a laid-out cell reports its measured height.
     */
    var barContainerHeight = 100


    constructor(dates: List<Date>, squeezeTimes: MutableMap<Date, Int>, targets: List<DailyTarget>, mContext: Context?) {
        this.dates = dates
        this.squeezeTimes = squeezeTimes
        this.targets = targets
        this.mContext = mContext
        // Throws if no context was passed, because both the goal lookup and the bar colours need
        // one.
        this.dailyGoalHelper = DailyGoalHelper(mContext!!)
        //set the target to the default value
        this.currentDailyTargetSeconds = dailyGoalHelper.getDailyGoalInSeconds()
    }

    /**
     * Does not notify the RecyclerView itself, so the caller has to trigger a redraw after calling
     * it.
     */
    fun updateValues(dates: List<Date>, squeezeTimes: MutableMap<Date, Int>, targets: List<DailyTarget>) {
        this.dates = dates
        this.squeezeTimes = squeezeTimes
        this.targets = targets
        //get the latest target value
        this.currentDailyTargetSeconds = dailyGoalHelper.getDailyGoalInSeconds()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mLayoutInflator = LayoutInflater.from(parent.context)
        //set default cell params
        val view = mLayoutInflator.inflate(R.layout.progress_recycler_view_cell, parent, false)

        //once laid out, remember the measured height of the bar container and redraw the bars
        //that were sized before it was known
        view.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Gets the measured height of the bar container, which is the ConstraintLayout
                val barContainer = view.findViewById<ConstraintLayout>(R.id.barContainer)

                val height = barContainer.measuredHeight
                // Only a changed height forces a rebind; later cells that measure the same height
                // leave the list alone, so the rebind does not repeat.
                if (height != barContainerHeight) {
                    barContainerHeight = height
                    notifyDataSetChanged()
                }

                System.out.print("progress global layout called")
            }
        });

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dates.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //the label is the date for that day (MM/dd format)
        val date = dates[position]
        val labelFormatter = SimpleDateFormat("MM/dd")
        val labelFormatter2 = SimpleDateFormat("EEE")

        //last 7 dates show the day of the week
        if (dates.size - position < 8) {
            holder.dateLabel.text = labelFormatter2.format(date)
        } else{
            holder.dateLabel.text = labelFormatter.format(date)
        }


        val totalDurationForDay = squeezeTimes[date] ?: 0


        //calculate the bar's height
        holder.durationLabelInsideBar.text = dailyGoalHelper.minAndSecondsStringFrom(totalDurationForDay)
        holder.durationLabelOutside.text = dailyGoalHelper.minAndSecondsStringFrom(totalDurationForDay)
        // For example, 90 seconds against a 180 second goal gives 0.5, which is 50 pixels in a 100
        // pixel container.
        val fillHeightPercent = totalDurationForDay.toFloat() / currentDailyTargetSeconds.toFloat()
        val fillHeight = (fillHeightPercent * barContainerHeight).toInt()

        //if target met, set the bar to a different color
        val dailyTarget = targetFor(date)
        // The colour compares against the target in force on that date, while the height uses the
        // current goal.
        if (totalDurationForDay >= dailyTarget) {
            val barColor = ContextCompat.getColor(mContext!!, R.color.Purple)
            holder.barFill.setBackgroundColor(barColor)
        } else {
            val barColor = ContextCompat.getColor(mContext!!, R.color.LightGrey)
            holder.barFill.setBackgroundColor(barColor)
        }


        val layoutParams = holder.barFill.getLayoutParams()
        layoutParams.height = fillHeight
        holder.barFill.setLayoutParams(layoutParams)

    }

    /**
     * Keeps the last target dated before the end of the given day. For example, with targets of
     * 120 set on day 1 and 180 on day 5, day 3 resolves to 120. When no target is that early, it
     * falls back to the stored goal.
     */
    fun targetFor(date: Date): Int {
        //get the target that was effective for this date
        val dateEndOf = TimeUtilities.getEndOf(date)

        var matchingTarget : DailyTarget? = null

        for (target in targets) {
            if (target.date < dateEndOf) {
                matchingTarget = target
            } else {
                break
            }
        }

        if (matchingTarget != null) {
            return matchingTarget.target
        } else {
            val defaultSeconds = DailyGoalHelper(mContext!!).getDailyGoalInSeconds()
            return defaultSeconds
        }
    }


    /**
     * Looks up the cell's views once so that binding can reuse them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateLabel: TextView
        val durationLabelInsideBar: TextView
        val durationLabelOutside: TextView
        val barContainer: ConstraintLayout
        val barFill: ConstraintLayout

        init {
            dateLabel = itemView.findViewById(R.id.dateLabel)
            durationLabelInsideBar = itemView.findViewById(R.id.durationLabelInsideBar)
            durationLabelOutside = itemView.findViewById(R.id.durationLabelOutside)
            barContainer = itemView.findViewById(R.id.barContainer)
            barFill = itemView.findViewById(R.id.barFill)
        }

    }


}
