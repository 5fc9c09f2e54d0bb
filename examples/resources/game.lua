-- A game's use of the payment plug-in, as the Lua engine runs it (main.lua).
local fortumo = require "plugin.fortumo"
print("plugin.fortumo " .. fortumo.VERSION .. ", BILLING_STATUS_BILLED = " .. fortumo.BILLING_STATUS_BILLED)

local function dump(value)
    if type(value) ~= "table" then
        return tostring(value)
    end
    local keys = {}
    for key in pairs(value) do
        keys[#keys + 1] = key
    end
    table.sort(keys, function(a, b) return tostring(a) < tostring(b) end)
    local parts = {}
    for _, key in ipairs(keys) do
        parts[#parts + 1] = tostring(key) .. " = " .. dump(value[key])
    end
    return "{ " .. table.concat(parts, ", ") .. " }"
end

local function listener(name)
    return function(event)
        print(name .. " listener: " .. dump(event))
    end
end

local service = { serviceId = "demo-service", appSecret = "demo-secret" }
fortumo.findService(service, listener("findService"))
fortumo.findPaymentHistory(service, listener("findPaymentHistory"))

local request = fortumo.newPaymentRequest()
request:setService("demo-service", "demo-secret")
request:setProductName("golden_sword")
request:setType(fortumo.PRODUCT_TYPE_NON_CONSUMABLE)
request:setDisplayString("Golden sword")
request:setPriceAmount("0.99")
request:setPriceCurrency("EUR")
request:setCreditsMultiplier(2)
request:setIcon(0)

fortumo.setStatusChangeListener(listener("status change"))
fortumo.setLoggingEnabled(true)
fortumo.makePayment(request, function(event)
    print("makePayment listener: " .. dump(event))
    fortumo.findPayment({ productName = "golden_sword", serviceId = "demo-service", appSecret = "demo-secret" },
        listener("findPayment"))
end)

local ok, err = pcall(fortumo.findService, { serviceId = "", appSecret = "demo-secret" })
print("findService with an empty serviceId: " .. tostring(err))
