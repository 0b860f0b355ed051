/*
 * Builds a timetable grid from child views: a header row of weekdays, then one row per period
 * whose first cell is the period number. setTimeTable clears the old grid and sizes it in a first
 * pass over the courses. A second pass writes course names into a period-by-day array. It then
 * adds rows of equal-width TextView cells built by newRow and newCell.
 */
package com.pribelio.ebag.teacher.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程表：第一行为星期，第一列为节次，每节课的名字写在它所在星期和节次的格子里。
 * 至少显示周一到周五、第 1 到 7 节；有更晚的星期（最多到周日）或节次时表格随之加大。
 */
public class TimeTableView extends LinearLayout {

    private static final String[] WEEK_NAMES = {"一", "二", "三", "四", "五", "六", "日"};
    private static final int MIN_DAYS = 5;
    private static final int MIN_PERIODS = 7;

    private static final int LINE_COLOR = 0xFFDDDDDD;
    private static final int CELL_COLOR = 0xFFFFFFFF;
    private static final int HEADER_COLOR = 0xFFF2F2F2;
    private static final int COURSE_COLOR = 0xFFE3F2FD;

    /**
     * Set in both constructors before init, because init builds rows whose height depends on it.
     */
    private final float density;

    public TimeTableView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        init();
    }

    public TimeTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(LINE_COLOR);
        // An empty table is shown until the courses arrive.
        setTimeTable(new ArrayList<TimeTableModel>());
    }

    /**
     * 显示这些课，替换之前的表格。Courses with a week outside 1 to 7 or a period below 1 are left out.
     */
    public void setTimeTable(List<TimeTableModel> list) {
        removeAllViews();
        // For example, a single course on week 6 covering periods 8 to 9 gives 6 day columns and 9
        // period rows.
        int days = MIN_DAYS;
        int periods = MIN_PERIODS;
        if (list != null) {
            for (TimeTableModel model : list) {
                // Only courses with a valid week widen the grid, so the endnum of a course with an
                // invalid week is ignored.
                if (model.getWeek() >= 1 && model.getWeek() <= WEEK_NAMES.length) {
                    days = Math.max(days, model.getWeek());
                    periods = Math.max(periods, model.getEndnum());
                }
            }
        }

        // cells[节次-1][星期-1]
        String[][] cells = new String[periods][days];
        if (list != null) {
            for (TimeTableModel model : list) {
                int week = model.getWeek();
                // days covers every valid week, so this check only drops weeks outside 1..7.
                if (week < 1 || week > days) {
                    continue;
                }
                // Periods start at 1 at the least. periods covers every valid course's endnum, so
                // p - 1 stays in range. A course whose endnum is below its start fills nothing,
                // and a later course overwrites an earlier one in the same cell.
                for (int p = Math.max(1, model.getStartnum()); p <= model.getEndnum(); p++) {
                    cells[p - 1][week - 1] = model.getName();
                }
            }
        }

        // 表头：星期
        LinearLayout header = newRow();
        // Blank corner cell above the period column.
        header.addView(newCell("", HEADER_COLOR));
        for (int d = 0; d < days; d++) {
            header.addView(newCell("周" + WEEK_NAMES[d], HEADER_COLOR));
        }
        addView(header);

        // 每一节
        for (int p = 0; p < periods; p++) {
            LinearLayout row = newRow();
            row.addView(newCell(String.valueOf(p + 1), HEADER_COLOR));
            for (int d = 0; d < days; d++) {
                String name = cells[p][d];
                // Empty cells are white and course cells light blue.
                row.addView(newCell(name == null ? "" : name, name == null ? CELL_COLOR : COURSE_COLOR));
            }
            addView(row);
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        // Every row is 50dp tall.
        row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (50 * density)));
        return row;
    }

    private TextView newCell(String text, int color) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setTextSize(13);
        cell.setTextColor(0xFF333333);
        cell.setGravity(Gravity.CENTER);
        cell.setBackgroundColor(color);
        // The 1px gaps between cells show this view's background as grid lines.
        LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(0, 0, 1, 1);
        cell.setLayoutParams(lp);
        return cell;
    }
}
