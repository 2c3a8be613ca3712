/*
 * A product review holding the reviewer's nickname and avatar, the content, an int score, image
 * URLs, labels and the comment time. Some getters are named differently from their fields, so
 * search by getter when tracing where a value is used.
 */
package com.aldania.app.android.entity;

import java.util.ArrayList;
import java.util.List;

public class ProductCommentDto {

  private String id;
  /**
   * 商品id
   */
  private String productId;
  /**
   * 评论用户昵称
   */
  private String nickName;
  /**
   * 用户头像
   */
  private String userAvatarUrl;
  /**
   * 评论内容
   */
  private String content;
  /**
   * 评论分数
   */
  private int score;
  /**
   * 评论图片
   */
  private ArrayList<String> imgUrls;
  /**
   * 评价标签
   */
  private List<String> labels;
  /**
   * 评论创建时间
   */
  private String commentTime;

  public String getProductId() {
    return productId;
  }

  /**
   * imgUrls is declared as ArrayList, so the getter returns that concrete type and callers can
   * pass it wherever an ArrayList is required.
   */
  public ArrayList<String> getImgUrls() {
    return imgUrls;
  }

  public String getUserAvatarUrl() {
    return userAvatarUrl;
  }

  /**
   * Returns the whole labels list, not a single label.
   */
  public List<String> getLabel() {
    return labels;
  }

  public String getContent() {
    return content;
  }

  public int getScore() {
    return score;
  }

  /**
   * Returns commentTime; the getter name does not match the field name.
   */
  public String getCreateTime() {
    return commentTime;
  }

  public String getId() {
    return id;
  }

  /**
   * Returns the nickName field.
   */
  public String getUserNickName() {
    return nickName;
  }
}
