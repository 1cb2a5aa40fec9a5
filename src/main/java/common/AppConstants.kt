package common

// Values the onboarding form starts from (filled by the service tile from the saved user) and the
// outlet onboarding address, a setting so that runs can point it elsewhere.
object AppConstants {
    var name = ""
    var mobileNumber = ""
    var pan = ""
    var accountNumber = ""
    var ifsc = ""
    var address = ""
    var onboardUrl = "https://erp.outlet-service.example/api/outlet/v1/outletapi"
}
