package com.garmeza.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the rewards list: the reward and whether its details and redeem form are open.
 */
public class RewardListEntryModel {
    private final Reward reward;
    public boolean detailsVisible = false;
    public boolean redeemVisible = false;
    public RewardViewHolder rewardViewHolder = null;

    public RewardListEntryModel(Reward reward) {
        this.reward = reward;
    }

    public String getName() {
        return reward.name;
    }

    public Reward getReward() {
        return reward;
    }

    /**
     * One entry for each of DataModel.userRewards' rewards.
     */
    public static List<RewardListEntryModel> fromDataModel() {
        List<RewardListEntryModel> list = new ArrayList<RewardListEntryModel>();
        if (DataModel.userRewards != null) {
            for (Reward reward : DataModel.userRewards.rewards) {
                list.add(new RewardListEntryModel(reward));
            }
        }
        return list;
    }
}
