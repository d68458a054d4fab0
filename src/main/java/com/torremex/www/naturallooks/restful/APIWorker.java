/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method names a path relative to
 * the client's base URL and returns an unexecuted Call whose response body is converted onto the
 * declared model type. Callers get the implementation through
 * RetrofitClient.getInstance(context).getAPIWorker() and then enqueue or execute the Call; nothing
 * is sent before that. Each parameter becomes a query value, a header or a raw body according to
 * its annotation. Several methods share one path but read the reply into different models, and
 * several order and payment calls carry a fixed header.
 */
package com.torremex.www.naturallooks.restful;

import com.torremex.www.naturallooks.advertize.AdvertizingModel;
import com.torremex.www.naturallooks.advertize.NotificationAdvertiseModel;
import com.torremex.www.naturallooks.branches.BranchesDetailsItems;
import com.torremex.www.naturallooks.branches.BranchesListItems;
import com.torremex.www.naturallooks.items.AddToBasketNetworkItems;
import com.torremex.www.naturallooks.items.AddressItems;
import com.torremex.www.naturallooks.items.ApplicationVersion;
import com.torremex.www.naturallooks.items.AreaItems;
import com.torremex.www.naturallooks.items.BranchesLocationModel;
import com.torremex.www.naturallooks.items.CategoriesItems;
import com.torremex.www.naturallooks.items.CheckValidationCode;
import com.torremex.www.naturallooks.items.CityItems;
import com.torremex.www.naturallooks.items.ClassificationsModel;
import com.torremex.www.naturallooks.items.ContactUsItems;
import com.torremex.www.naturallooks.items.CountriesItems;
import com.torremex.www.naturallooks.items.DataDoubleResponse;
import com.torremex.www.naturallooks.items.DataResponse;
import com.torremex.www.naturallooks.items.DefaultResponse;
import com.torremex.www.naturallooks.items.DriveThruModel;
import com.torremex.www.naturallooks.items.HomeItems;
import com.torremex.www.naturallooks.items.HomeModel;
import com.torremex.www.naturallooks.items.NotificationItems;
import com.torremex.www.naturallooks.items.OrderDetailItems;
import com.torremex.www.naturallooks.items.OrderHistoryItems;
import com.torremex.www.naturallooks.items.ProductsItems;
import com.torremex.www.naturallooks.items.ProfileItems;
import com.torremex.www.naturallooks.items.PromoCodeModel;
import com.torremex.www.naturallooks.items.ReorderModel;
import com.torremex.www.naturallooks.items.SearchModel;
import com.torremex.www.naturallooks.items.SliderItems;
import com.torremex.www.naturallooks.items.TrademarksModel;
import com.torremex.www.naturallooks.items.UnreadNotificationModel;
import com.torremex.www.naturallooks.items.UserDataModel;
import com.torremex.www.naturallooks.loyalty.MyPointsItems;
import com.torremex.www.naturallooks.loyalty.RewardItems;
import com.torremex.www.naturallooks.loyalty.UserLoyaltyItems;
import com.torremex.www.naturallooks.ordering.OrderSetupItems;
import com.torremex.www.naturallooks.payfortModels.AddOrderPayfortModel;
import com.torremex.www.naturallooks.rateing.RateCategoriesModel;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface APIWorker {


    @GET("Product/GetSliderItems")
    Call<SliderItems> getSliderItems();

    @GET("Brand/GetClassificationsProducts")
    Call<ProductsItems> getClassificationsProducts(@Query("classificationId") int classificationId, @Query("pageNumber") int pageNumber);

    @GET("Brand/GetHomeDetails")
    Call<ClassificationsModel> getClassifications(@Query("merchantId") int merchantId, @Query("apiVersion") int apiVersion);

    @GET("Brand/GetHomeDetails")
    Call<HomeItems> getHomeDetails(@Query("merchantId") int merchantId, @Query("apiVersion") int apiVersion, @Query("cityId") int cityId);

    @GET("Brand/GetHomeDetails")
    Call<HomeModel> getSliderAndRootCategories(@Query("merchantId") int merchantId, @Query("apiVersion") int apiVersion);

    /**
     * The two static headers are added to every Login request, together with the SessionToken
     * header taken from the argument.
     */
    @Headers({
            "UserType:1",
            "UserDevicePlatform:2"
    })
    @GET("Security/Login")
    Call<DataResponse> getNewAccessToken(@Header("SessionToken") String sessionToken);

    @GET("Common/GetSystemResource")
    Call<DataResponse> getSystemResource(@Query("resourceGroup") int resourceGroup);

    @GET("Product/GetCategoryItemsByCity")
    Call<ProductsItems> getCategoryItemsByCity(@Query("categoryId") int categoryId, @Query("pageNumber") int pageNumber);

    @GET("Product/SearchForProduct")
    Call<SearchModel> searchForProduct(@Query("searchKey") String searchKey, @Query("pageNumber") int pageNumber, @Query("trademarkIds") String trademarkIds);

    @GET("Product/GetProductDetailsWithRelatedProduct")
    Call<AddToBasketNetworkItems> getProductFullDetails(@Query("productId") int productId);

    @PUT("Notification/UpdateNotificationToken")
    Call<Void> putUpdateNotificationToken(@Query("updateNotificationToken") String updateNotificationToken);

    @GET("Common/GetContactInfo")
    Call<ContactUsItems> getContactInfo();

    @POST("Common/SendContactMessage")
    Call<DataResponse> sendContactMessage(@Body RequestBody contactUsObject);

    @GET("Order/GetOrderWithItemOptionsDetails")
    Call<OrderDetailItems> getOrderDetails(@Query("id") int id);

    @GET("Order/GetUserOrders")
    Call<OrderHistoryItems> getOrderHistory(@Query("pageNumber") int pageNumber);

    @GET("Order/GetCityTax")
    Call<DataDoubleResponse> getCityTax(@Query("cityId") int cityId);

    @GET("Order/GetUserAddresses")
    Call<AddressItems> getUserAddresses();

    @POST("Order/AddNewCustomerAddress")
    Call<DataResponse> addNewAddress(@Body RequestBody adressModel);

    @PUT("Profile/AddReferralCode")
    Call<DataResponse> putReferralCode(@Query("referralId") String referralId);

    /**
     * AddOrder sends this fixed header. The same header also appears on the reorder, payment
     * status, payment cancellation and payment failure calls.
     */
    @Headers("SupportOldPaymentVersion: false" )
    @POST("Order/AddOrder")
    Call<AddOrderPayfortModel> addOrder(@Body RequestBody orderModel);

    @GET("Common/GetAllCountriesWithCallingCode")
    Call<CountriesItems> getCountries();

    @GET("Profile/GetProfileData")
    Call<ProfileItems> getProfileData();

    @GET("Profile/GetUserCode")
    Call<DataResponse> getUserCode();

    @GET("Reward/GetRewards")
    Call<RewardItems> getRewards(@Query("pageNumber") int pageNumber);

    @POST("Profile/CheckValidationCode")
    Call<CheckValidationCode> getValidationCode(@Query("verificationCode") String verificationCode, @Header("TempSessionToken") String sessionToken);

    @PUT("Profile/ResendVerificationCode")
    Call<DefaultResponse> resendSMS(@Header("TempSessionToken") String sessionToken);

    @GET("Profile/GetUserBalanceHistory")
    Call<MyPointsItems> getUserBalanceHistory(@Query("pageNumber") int pageNumber);

    @GET("Order/CheckPromotionCode")
    Call<PromoCodeModel> getPromoValidity(@Query("promotionCode") String promoCode, @Query("orderAmount") double orderAmount);

    @GET("Profile/GetUserLoyaltyData")
    Call<UserLoyaltyItems> getUserLoyaltyData();

    @GET("Common/GetApplicationVersion")
    Call<ApplicationVersion> getApplicationVersion(@Query("applicationId") int applicationId, @Query("currentVersionNumber") int currentVersionNumber);

    @GET("Category/GetBrandCategories")
    Call<CategoriesItems> getBrandCategories(@Query("brandId") int brandId, @Query("pageNumber") int pageNumber);

    @GET("Category/GetSubCategories")
    Call<CategoriesItems> getSubCategories(@Query("parentCategoryId") int parentCategoryId, @Query("pageNumber") int pageNumber);

    @GET("Branch/GetDriveThruBranches")
    Call<DriveThruModel> getDriveThruBranches();

    @GET("Product/GetProductAllData")
    Call<NotificationAdvertiseModel> getProductAllData(@Query("productModuleType") int productModuleType, @Query("productModuleId") int productModuleId);

    @GET("Campaign/GetAdvertizing")
    Call<AdvertizingModel> getAdvertise(@Query("typeId") int typeId);

    @GET("Product/GetAlsoPeopleAddedItems")
    Call<ProductsItems> getAlsoPeopleAddedItems(@Query("brandId") int brandId, @Query("pageNumber") int pageNumber);

    @POST("Profile/VerifyMobileNumber")
    Call<DataResponse> postVerifyMobileNumber(@Body RequestBody mobileNumberModel);

    @GET("Profile/GetBarcodeUserData")
    Call<UserDataModel> getBarcodeUserData();

    @GET("Order/GetOrderSetupData")
    Call<OrderSetupItems> getOrderSetupData();

    @Headers("SupportOldPaymentVersion: false" )
    @GET("Order/GetReorderDetails")
    Call<ReorderModel> reOrder(@Query("id") int id);

    @POST("Common/ApplicationLogException")
    Call<DefaultResponse> postException(@Body RequestBody exceptionModel);

    @POST("Branch/CheckInUser")
    Call<DefaultResponse> postCheckInUser(@Query("branchId") int branchId);

    @GET("Order/GetAddressCities")
    Call<CityItems> getAddressCities(@Query("countryId") int countryId);

    @POST("Order/DeleteCustomerAddress")
    Call<DataResponse> deleteCustomerAddress(@Query("id") int id);

    @GET("Common/GetDeliveryAreas")
    Call<AreaItems> getDeliveryAreasByCityId(@Query("cityId") int cityId);

    /**
     * This header has no space after the colon. Retrofit trims the value, so the request gets the
     * same header as the other SupportOldPaymentVersion annotations.
     */
    @Headers("SupportOldPaymentVersion:false" )
    @POST("Payment/CheckOrderPaymentStatus")
    Call<DataResponse> getOrderPaymentStatus(@Body RequestBody paymentStatusModel);

    @GET("Common/GetCitiesByCountryId")
    Call<CityItems> getCitiesByCountryId(@Query("countryId") int countryId);

    @GET("Common/GetSubAreasByAreaId")
    Call<AreaItems> getSubAreasByAreaId(@Query("areaId") int areaId);

    @GET("Order/GetOrderRateCategories")
    Call<RateCategoriesModel> getOrderRateCategories();

    @POST("Order/RateOrderDetails")
    Call<DataResponse> rateOrderDetails(@Body RequestBody rateOrderModel);

    @POST("Order/UpdateCustomerAddress")
    Call<DataResponse> updateAddress(@Body RequestBody adressModel);

    @POST("Branch/RateUs")
    Call<DataResponse> rateBranch(@Body RequestBody rateUsModel);

    @Headers("SupportOldPaymentVersion: false" )
    @POST("Payment/CancelOrderPayment")
    Call<DataResponse> cancelOrderPayment(@Query("paymentToken") String paymentToken);

    @Headers("SupportOldPaymentVersion: false" )
    @POST("Payment/LogPaymentFailure")
    Call<DataResponse> failedPayment(@Body RequestBody paymentFailureModel);

    @PUT("Profile/UpdateProfile")
    Call<DefaultResponse> updateProfile(@Body RequestBody profileModel);

    @PUT("Profile/UpdateLanguage")
    Call<DefaultResponse> updateLanguage(@Query("languageId") int languageId);

    @GET("Product/GetAllTrademarks")
    Call<TrademarksModel> getAllTrademarks();

    @GET("Notification/GetUserNotifications")
    Call<NotificationItems> getUserNotifications(@Query("pageNumber") int pageNumber);

    @GET("Notification/GetNumberofUnreadNotification")
    Call<UnreadNotificationModel> getUnreadNotificationNumber();

    @PUT("Notification/UpdateSubscriberNotificationStatus")
    Call<DefaultResponse> updateNotificationStatus(@Query("notificationIds") String notificationIds);

    @GET("Branch/GetBranchDetails")
    Call<BranchesDetailsItems> getBranchDetails(@Query("branchId") int branchId);

    @GET("Branch/GetBranchesThatHasOrdering")
    Call<BranchesListItems> getBranchesThatHasOrdering(@Query("pageNumber") int pageNumber);

    @GET("Branch/GetBranchesByBrandId")
    Call<BranchesListItems> getBranchesByBrandId(@Query("brandId") int brandId, @Query("pageNumber") int pageNumber);

    @GET("Branch/GetClosestBranches")
    Call<BranchesLocationModel> getClosestBranches(@Query("latitude") double latitude, @Query("longitude") double longitude);

    /**
     * All notifications are marked as read through a GET with no parameters and no body.
     */
    @GET("Notification/ReadAllUserNotifications")
    Call<DefaultResponse> readAllNotifications();

}
