/*
 * Shows topics as a grid of toggles, each painted selected or unselected from the Topic's flag. A
 * tap flips the flag on the model object at that list position and repaints the item right away,
 * without rebinding it. It then posts an OnTopicClicked event on the default EventBus so that
 * subscribers can react to the change. setTopics only replaces the list reference.
 */
package com.garrobex.mobile.engadget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.mobile.engadget.R;
import com.garrobex.mobile.engadget.events.OnTopicClicked;
import com.garrobex.mobile.engadget.models.Topic;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    List<Topic> topics;
    LayoutInflater inflater;
    Context context;

    public TopicsAdapter(Context context, List<Topic> topics){
        this.topics = topics;

        this.context = context;

        inflater = LayoutInflater.from(context);
    }


    public void setTopics(List<Topic> topics){
        this.topics = topics;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = inflater.inflate(R.layout.topic_grid_item, parent, false);
        RecyclerView.ViewHolder holder = new TopicsHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicsHolder topicsHolder = (TopicsHolder) holder;

        // The holder gets the position along with the topic, and its click listener uses it to
        // update the model in the list.
        topicsHolder.bind(topics.get(position), position);

    }

    @Override
    public int getItemCount() {
        return topics != null ? topics.size() : 0;
    }


    /**
     * Holder class to store topics items
     */
    private class TopicsHolder extends RecyclerView.ViewHolder{

        TextView name;
        LinearLayout topic_item;
        View clickeable_layout;
        public TopicsHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            topic_item = (LinearLayout) itemView.findViewById(R.id.topic_item);
            clickeable_layout = itemView.findViewById(R.id.clickeable_view);
        }

        public void bind(final Topic topic, final int position){

            // A null topic skips all binding, so a recycled view keeps its previous text, colours
            // and listener.
            if(topic != null){
                name.setText(topic.getName());
                if(!topic.isSelected()){

                    // The colours are ARGB: an unselected item has white text on white at alpha
                    // 0x4D (about 30%), and a selected one has dark text on white at alpha 0xCC
                    // (about 80%).
                    name.setTextColor(Color.WHITE);
                    topic_item.setBackgroundColor(0x4DFFFFFF);

                }else{
                    name.setTextColor(0xFF3E433E);
                    topic_item.setBackgroundColor(0xCCFFFFFF);
                }

                clickeable_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The current flag decides the direction of the toggle, so two taps bring
                        // the item back to where it started.
                        if(!topic.isSelected()){

                            // Topic selected
                            name.setTextColor(0xFF3E433E);
                            topic_item.setBackgroundColor(0xCCFFFFFF);
                            // The flag is set on the element at the bound position, and the next
                            // rebind repaints from that flag.
                            topics.get(position).setSelected(true);
                        }else{

                            // Topic not selected
                            name.setTextColor(Color.WHITE);
                            topic_item.setBackgroundColor(0x4DFFFFFF);
                            topics.get(position).setSelected(false);
                        }

                        // The event is built with no arguments, so subscribers have to read the
                        // selection from the topics themselves.
                        EventBus.getDefault().post(new OnTopicClicked());
                    }
                });
            }

        }

    }
}
