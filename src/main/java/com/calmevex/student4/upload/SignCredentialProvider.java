/*
 * Supplies request signatures to the OSS SDK by sending the string it must sign to the app's
 * server and returning the signature from the reply. The HTTP call runs synchronously on whichever
 * thread asks for the signature.
 */
package com.calmevex.student4.upload;

import lib.common.base.net.ApiClient;

import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.entity.OSSSignBean;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

class SignCredentialProvider extends OSSCustomSignerCredentialProvider {

  final UploadManager manager;

  SignCredentialProvider(UploadManager manager) {
    this.manager = manager;
  }

  @Override
  public String signContent(String s) {
    String signResult = null;
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("content", s);
      ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
      Call<OSSSignBean> serviceCall = apiService.getOssSign(ApiClient.toRequestBody(jsonObject));
      Response<OSSSignBean> response = serviceCall.execute();
      OSSSignBean result = response.body();
      if (result != null) {
        signResult = result.getData();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return signResult;
  }
}
