/*
 * Lists shared messages, with each row showing a relative age, title, feedback text, author name,
 * type label and author photo. The constructor fixes the midnights of today and yesterday.
 * onBindViewHolder compares each message's creation time against them to choose hour-level,
 * day-level or counted-days wording. Photos load through Picasso in updatePhotoImage. Tapping a
 * photo fetches the author's profile over the network and shows it in a UserDialog on the host's
 * fragment manager. Row taps and long presses reach an optional RecyclerViewClick, which takes
 * effect only if it is set before rows bind.
 */
package cn.com.lorvario.startup.mobile.View.Personal.Adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.Data.ShareMessage;
import cn.com.lorvario.startup.mobile.API.Data.User;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.RecyclerViewClick;
import cn.com.lorvario.startup.mobile.View.Personal.UserDialog;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

public class AdapterMessage extends RecyclerView.Adapter<AdapterMessage.ViewHolder> {

    /**
     * A FragmentActivity is needed both for string resources and for the support fragment manager
     * that the user dialog is shown on.
     */
    private FragmentActivity mActivity;

    /**
     * Rows index this array directly by position; it stays null until the first update, which
     * getItemCount treats as zero rows.
     */
    private ShareMessage[] itemsData;

    /**
     * Midnight at the start of the current day, computed once in the constructor, so the day
     * boundaries stay those of the moment the adapter was created.
     */
    private Calendar today;
    /**
     * Midnight at the start of the previous day, derived from today.
     */
    private Calendar yesterday;

    // 參照Click
    private RecyclerViewClick onClickListener;

    /**
     * Constructor
     */
    public AdapterMessage(FragmentActivity activity) {
        this.mActivity = activity;

        this.today = Calendar.getInstance();
        // Zeroing every field below the day truncates the current time to midnight in the default
        // time zone.
        this.today.set(Calendar.HOUR_OF_DAY, 0);
        this.today.set(Calendar.MINUTE, 0);
        this.today.set(Calendar.SECOND, 0);
        this.today.set(Calendar.MILLISECOND, 0);

        this.yesterday = Calendar.getInstance();
        // Today's instant is copied into a separate Calendar before subtracting, so stepping
        // yesterday back leaves today untouched; DAY_OF_YEAR arithmetic also rolls correctly
        // across a year boundary.
        this.yesterday.setTime(today.getTime());
        this.yesterday.add(Calendar.DAY_OF_YEAR, -1);
    }

    /**
     * 更新列表成員
     */
    public void updateArrayData(ShareMessage[] newArrayData) {
        this.itemsData = newArrayData;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_share_message, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        final ShareMessage item = this.itemsData[i];
        if(item.careteDate != null) {
            Calendar _calendar= Calendar.getInstance();
            _calendar.setTimeInMillis(item.careteDate);
            // Times after today's midnight get hour resolution, for example three hours ago. Times
            // since yesterday's midnight get day resolution. Older times fall through to a counted
            // number of days. A time exactly at today's midnight is not after it, so it takes the
            // day branch.
            if(_calendar.after(today)) {
                viewHolder.dateTextView.setText(DateUtils.getRelativeTimeSpanString(_calendar.getTimeInMillis(),
                        Calendar.getInstance().getTimeInMillis(), DateUtils.HOUR_IN_MILLIS, 0));
            } else if(_calendar.after(yesterday)) {
                viewHolder.dateTextView.setText(DateUtils.getRelativeTimeSpanString(_calendar.getTimeInMillis(),
                        Calendar.getInstance().getTimeInMillis(), DateUtils.DAY_IN_MILLIS, 0));
            } else {
                _calendar.set(Calendar.HOUR_OF_DAY, 0);
                _calendar.set(Calendar.MINUTE, 0);
                _calendar.set(Calendar.SECOND, 0);
                _calendar.set(Calendar.MILLISECOND, 0);
                // Truncating the message time to its own midnight makes the gap whole days: a
                // message from three days before today gives 3 * DAY_IN_MILLIS and so 3. A time
                // exactly at yesterday's midnight lands here and gives 1. Integer division drops
                // any remainder.
                int days = (int) ((this.today.getTimeInMillis() - _calendar.getTimeInMillis()) / DateUtils.DAY_IN_MILLIS);
                // day_ago is a format string that takes the day count as its argument.
                viewHolder.dateTextView.setText(this.mActivity.getString(R.string.day_ago, days));
            }
        } else {
            viewHolder.dateTextView.setText("----");
        }

        // title 消息標題
        if(item.title != null) {
            viewHolder.titleTextView.setText(item.title);
        } else {
            viewHolder.titleTextView.setText("----");
        }

        // feekback 消息內容
        if(item.feedback != null) {
            viewHolder.feedbackTextView.setText(item.feedback);
        } else {
            viewHolder.feedbackTextView.setText("----");
        }

        // 發布者
        if(item.ownerName != null) {
            viewHolder.nameTextView.setText(item.ownerName);
        } else {
            viewHolder.nameTextView.setText("");
        }

        // 訊息類別
        String _type;
        // Type codes 1 to 6 map to localized labels, and any other code shows three dashes; the
        // switch is on a number, so it needs no null check.
        switch (item.type) {
            case 1:
                _type = this.mActivity.getString(R.string.message_type_news);
                break;
            case 2:
                _type = this.mActivity.getString(R.string.message_type_activity);
                break;
            case 3:
                _type = this.mActivity.getString(R.string.message_type_product);
                break;
            case 4:
                _type = this.mActivity.getString(R.string.message_type_cooperation);
                break;
            case 5:
                _type = this.mActivity.getString(R.string.message_type_user);
                break;
            case 6:
                _type = this.mActivity.getString(R.string.message_type_incubator);
                break;
            default:
                _type = "---";
                break;

        }
        viewHolder.typeTextView.setText(_type);

        if (onClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v, viewHolder.getAdapterPosition());
                }
            });
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onClickListener.onLongClick(v, viewHolder.getAdapterPosition());
                    return true;
                }
            });
        }

        // Icon
        if(item.imageUrl != null && item.imageUrl.length() > 0) {
            // Null and empty URLs both reach the clearing path, so a recycled row never keeps the
            // previous photo.
            this.updatePhotoImage(viewHolder.photoImageView, item.imageUrl);
        } else {
            this.updatePhotoImage(viewHolder.photoImageView, null);
        }


        viewHolder.photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap builds a new service and sends one asynchronous request for the message
                // owner's id, passed as a string.
                GetService retrofitService = new GetService(mActivity);
                retrofitService.usersService().getUserInfos(String.valueOf(item.ownerId)).enqueue(new Callback<List<User>>() {
                    @Override
                    public void onResponse(Response<List<User>> response) {
                        // The dialog opens only for a successful response with at least one user,
                        // and it shows the first user. Error responses, empty bodies and network
                        // failures show nothing.
                        if (response.isSuccess()) {
                            List<User> users = response.body();
                            if (users != null && users.size() > 0) {
                                UserDialog userDialog = UserDialog.newInstance(users.get(0));
                                userDialog.show(mActivity.getSupportFragmentManager(), "");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });

            }
        });

    }


    /**
     * 更新ICON
     */
    public void updatePhotoImage(ImageView photo, String realIconUrl) {

        // Null and empty URLs take the same clearing path.
        if(TextUtils.isEmpty(realIconUrl)) {
            // A load still pending for this recycled view would show the earlier owner's avatar.
            Picasso.with(this.mActivity).cancelRequest(photo);
            photo.setImageBitmap(null);
        } else {
            Picasso.with(this.mActivity)
                    .load(realIconUrl)
                    .into(photo);
        }
        // The background is set on every call, so it shows behind a loaded photo and on its own
        // when the image was cleared.
        photo.setBackgroundResource(R.drawable.bgctnpersonhoto);
    }


    /**
     *  click 監聽
     */
    public void setOnItemClickListener(RecyclerViewClick onListener) {
        this.onClickListener = onListener;
    }

    /**
     * 列表資料量
     */
    @Override
    public int getItemCount() {
        return this.itemsData != null ? this.itemsData.length : 0;
    }

    /**
     * Caches the message row's views once per inflated layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView dateTextView;
        private ImageButton moreButton;
        private TextView titleTextView;
        private TextView typeTextView;
        private CircleImageView photoImageView;
        private TextView nameTextView;
        private TextView feedbackTextView;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            dateTextView = (TextView) itemLayoutView.findViewById(R.id.ism_date_textview);
            moreButton = (ImageButton) itemLayoutView.findViewById(R.id.ism_more_imagebutton);
            titleTextView = (TextView) itemLayoutView.findViewById(R.id.ism_title_textview);
            typeTextView = (TextView) itemLayoutView.findViewById(R.id.ism_type_textview);
            photoImageView = (CircleImageView) itemLayoutView.findViewById(R.id.ism_photo_imageview);
            nameTextView = (TextView) itemLayoutView.findViewById(R.id.ism_name_textview);
            feedbackTextView = (TextView) itemLayoutView.findViewById(R.id.ism_feedback_textview);
        }
    }
}
