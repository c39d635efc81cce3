/*
 * Provides a scrolling action bar whose items are EffectActionItemView instances, and adds
 * wrap-around navigation and single selection over the base class's list of item views.
 * getNextItem and getPreviousItem find an item by its action item's id and return the neighbouring
 * view. setEffectItemViewSelected marks every view with a matching id as selected and clears the
 * others.
 */
package com.calmeren.cam360.pro2017.view.editactionview;

import android.content.Context;

public class EffectActionView extends BaseActionView {

    public EffectActionView(Context context) {
        super(context);
    }

    @Override
    protected Mode onInitMode() {
        return Mode.SCROLL;
    }

    @Override
    protected BaseActionItemView onCreateEditActionItemView(Context context) {
        return new EffectActionItemView(context);
    }

    /**
     * The scan keeps the last matching index, so with duplicate ids the later view wins. An
     * unknown id gives the first view, and the last view wraps to the first: with three views,
     * index 1 gives 2 and index 2 gives 0. An empty list ends as null through the final range
     * check.
     */
    public BaseActionItemView getNextItem(int id){
        int position = -1;
        for(int i = 0; i < mListActionItemView.size(); i++){
            BaseActionItemView item = mListActionItemView.get(i);
            if(item.getEditActionItem().getId() == id)
                position = i;
        }

        if(position == -1){
            position = 0;
        }else if(position >= mListActionItemView.size() - 1){
            position = 0;
        }else{
            position++;
        }
        return position >= 0 && position < mListActionItemView.size() ? mListActionItemView.get(position) : null;

    }

    /**
     * An unknown id gives the first view, and the first view wraps to the last: with three views,
     * index 0 gives 2 and index 2 gives 1. An empty list returns null.
     */
    public BaseActionItemView getPreviousItem(int id){
        int position = -1;
        for(int i = 0; i < mListActionItemView.size(); i++){
            BaseActionItemView item = mListActionItemView.get(i);
            if(item.getEditActionItem().getId() == id)
                position = i;
        }

        if(position == -1){
            position = 0;
        }else if(position > mListActionItemView.size() - 1){
            position = mListActionItemView.size() - 1;
        }else if (position == 0){
            position = mListActionItemView.size() - 1;
        }
        else{
            position--;
        }
        return position >= 0 && position < mListActionItemView.size() ? mListActionItemView.get(position) : null;

    }

    /**
     * Every view must be an EffectActionItemView holding an EffectActionItem, or the casts throw
     * ClassCastException.
     */
    public void setEffectItemViewSelected(EffectActionItem selectedItem){
        for(BaseActionItemView itemView : mListActionItemView){
            EffectActionItem item = (EffectActionItem) itemView.getEditActionItem();
            if(item.getId() == selectedItem.getId()){
                ((EffectActionItemView) itemView).setEffectViewSelected(true);
            }else{
                ((EffectActionItemView) itemView).setEffectViewSelected(false);
            }
        }
    }

}
