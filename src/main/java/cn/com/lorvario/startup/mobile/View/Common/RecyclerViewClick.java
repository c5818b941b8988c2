package cn.com.lorvario.startup.mobile.View.Common;

import android.view.View;

/**
 * Callbacks for a list row's long press, tap and remove button, each given the row's view and its
 * position.
 */
public interface RecyclerViewClick {

        /**
         * 长按
         * @param view
         * @param position
         */
        void  onLongClick(View view, int position);

        /**
         * 单击
         * @param view
         * @param position
         */
        void onClick(View view, int position);

        /**
         * 删除按钮点击
         * @param view
         * @param position
         */
        void onRemoveButtonClick(View view, int position);
}
