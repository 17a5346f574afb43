package com.velbevel.smartcallvolume.data;

/**
 * The fields are set only in the constructor. There are no setters, so a row's check state cannot
 * change afterwards.
 */
public class MainListItem {

    /** 아이템 상태*/
    public enum ItemState{
        TITLE_ITEM, CHECK_ITEM, TOUCH_ITEM
    }

    /**제목 */
    private String title;
    /** 아이템 상태 */
    private ItemState state;
    /** 체크 유무 */
    private boolean isCheck;

    /**
     *  생성자
     * @param title
     * @param state
     * @param isCheck
     */
    public MainListItem(String title, ItemState state, boolean isCheck) {
        this.title = title;

        this.state = state;
        this.isCheck = isCheck;
    }

    /**
     * 설명 : 제목 반환
     * @return
     */
    public String getTitle(){
        return title;
    }

    /**
     * 설명 : 아이템 상태 반환
     * @return
     */
    public ItemState getState(){
        return state;
    }


    /**
     * 설명 : 현재 체크 유무
     * @return
     */
    public boolean isCheck(){
        return isCheck;
    }

    /**
     * 설명 : 아이템 터치 유무
     * @return
     */
    public boolean isTouch(){
        // Only TITLE_ITEM rows are untouchable. CHECK_ITEM and TOUCH_ITEM rows both report true.
        return state != ItemState.TITLE_ITEM;
    }
}
